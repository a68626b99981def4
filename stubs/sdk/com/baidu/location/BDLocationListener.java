/*
 * Stand-in for the Baidu location SDK (no registry serves it): the listener that gets each location.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
