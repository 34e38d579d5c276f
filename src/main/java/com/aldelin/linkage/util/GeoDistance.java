/*
 * Computes the great-circle distance in metres between two points given in degrees, longitude
 * first, with the haversine formula on a sphere of radius 6378137 m.
 */
package com.aldelin.linkage.util;

public class GeoDistance {
    private static final double EARTH_RADIUS_METERS = 6378137.0;
    public static double calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double latitudeRadians1 = toRadians(latitude1);
        double latitudeRadians2 = toRadians(latitude2);
        double longitudeRadiansDiff = toRadians(longitude1) - toRadians(longitude2);
        double latitudeRadiansDiff = latitudeRadians1 - latitudeRadians2;

        // temp1 is the haversine of the central angle. asin(sqrt) on the next line recovers half
        // of that angle, hence the factor 2.
        double temp1 = Math.pow(Math.sin(latitudeRadiansDiff / 2), 2) +
                Math.cos(latitudeRadians1) * Math.cos(latitudeRadians2) * Math.pow(Math.sin(longitudeRadiansDiff / 2), 2);
        double temp2 = 2 * Math.asin(Math.sqrt(temp1));

        //四舍五入后保留4位小数
        double distance = Math.round(EARTH_RADIUS_METERS * temp2 * 10000d) / 10000d;
        return distance;
    }

    private static double toRadians(double degrees) {
        return (degrees * Math.PI) / (double) 180;
    }
}
