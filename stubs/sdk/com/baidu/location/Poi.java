/*
 * Stand-in for the Baidu location SDK (no registry serves it): a point of interest near the location.
 * Nearby points come from Baidu's server, which is not here, so none is ever made.
 */
package com.baidu.location;

public class Poi {

    private String id;
    private double rank;
    private String name;

    /** the point's id */
    public String getId() {
        return id;
    }

    /** its rank */
    public double getRank() {
        return rank;
    }

    /** its name */
    public String getName() {
        return name;
    }
}
