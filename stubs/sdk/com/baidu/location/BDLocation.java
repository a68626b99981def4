/*
 * Stand-in for the Baidu location SDK (no registry serves it): one location, made from the device's own.
 * Address, description, operator and nearby points come from Baidu's server, which is not here: they stay empty.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;
    private final int locType;

    BDLocation(Location location) {
        this.location = location;
        if (location == null) {
            locType = TypeCriteriaException;
        } else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            locType = TypeGpsLocation;
        } else {
            locType = TypeNetWorkLocation;
        }
    }

    /** the time of the location, yyyy-MM-dd HH:mm:ss */
    public String getTime() {
        long time = location == null ? System.currentTimeMillis() : location.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** the type: 61 GPS, 161 network, 62 none */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        // The device's coordinates are passed through unconverted, while Baidu's SDK reports them
        // in the coordinate system its option names (GCJ-02 by default).
        return location == null ? Double.MIN_VALUE : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? Double.MIN_VALUE : location.getLongitude();
    }

    /** the accuracy radius in metres */
    public float getRadius() {
        return location == null ? 0 : location.getAccuracy();
    }

    /** the speed in km/h */
    public float getSpeed() {
        return location == null ? 0 : location.getSpeed() * 3.6f;
    }

    public int getSatelliteNumber() {
        return location == null || location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }

    /** the altitude in metres */
    public double getAltitude() {
        return location == null ? 0 : location.getAltitude();
    }

    /** the direction in degrees */
    public float getDirection() {
        return location == null ? 0 : location.getBearing();
    }

    /** the address (Baidu's server): null */
    public String getAddrStr() {
        return null;
    }

    /** the operator (Baidu's server): 0, unknown */
    public int getOperators() {
        return 0;
    }

    /** the location's description (Baidu's server): null */
    public String getLocationDescribe() {
        return null;
    }

    /** the nearby points (Baidu's server): null */
    public List<Poi> getPoiList() {
        return null;
    }
}
