/*
 * Stand-in for the Baidu location SDK (no registry serves it). Each start takes the device's last known location
 * from Android's LocationManager (GPS where the option opens it, else the network) and hands it to the listener
 * on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /** starts: one location for the listener */
    public void start() {
        started = true;
        final BDLocation location = new BDLocation(lastKnownLocation());
        // One location is posted per start; Baidu's client keeps locating when its option sets a
        // scan span of 1000 ms or more.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
