/*
 * Stand-in for the Baidu location SDK (no registry serves it): a point of interest near the location.
 * Nearby points come from Baidu's server, which is not here, so none is ever made.
 */
package com.baidu.location;

public class Poi {

    private String id;
    private double rank;
    private String name;

    public String getId() {
        return id;
    }

    public double getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }
}
