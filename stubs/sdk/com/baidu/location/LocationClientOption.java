/*
 * Stand-in for the Baidu location SDK (no registry serves it): how LocationClient locates. Only opening GPS
 * changes what this stand-in does; the other settings shape what Baidu's server answers, which is not here.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    boolean openGps;

    /** the location mode: this stand-in always takes GPS (where opened), else the network */
    public void setLocationMode(LocationMode mode) {
    }

    /** the coordinate type, such as bd09ll: the device's own coordinates are handed on */
    public void setCoorType(String coorType) {
    }

    /** the time between two locations in ms: this stand-in locates once for each start */
    public void setScanSpan(int scanSpan) {
    }

    /** whether the address is wanted (Baidu's server) */
    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** whether a GPS fix is reported once a second */
    public void setLocationNotify(boolean locationNotify) {
    }

    /** whether the location's description is wanted (Baidu's server) */
    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
    }

    /** whether the nearby points are wanted (Baidu's server) */
    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    /**
     * The setting is dropped in this stub, whereas Baidu's SDK keeps it in the option.
     */
    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    /** whether the location service outlives stop() */
    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
