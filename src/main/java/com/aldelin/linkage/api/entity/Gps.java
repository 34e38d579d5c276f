package com.aldelin.linkage.api.entity;

/**
 * A latitude and longitude pair, as returned by CoordinateConverter.
 */
public class Gps {

    private double wgLat;
    private double wgLon;

    /**
     * Latitude comes first, then longitude.
     */
    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
