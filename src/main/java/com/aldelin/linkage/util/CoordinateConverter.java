/*
 * Converts latitude/longitude pairs among the WGS-84, GCJ-02 and BD-09 forms named by its methods,
 * returning each result as a Gps built from (lat, lon). The WGS-84 to GCJ-02 step first checks
 * isOutOfChina and takes its offset from transformLat and transformLng, while the BD-09 steps
 * apply a fixed shift in polar form. Reverse paths reuse forward ones: gcj02ToWgs84 calls
 * wgs84ToGcj02, and bd09ToWgs84 chains bd09ToGcj02 into it.
 */
package com.aldelin.linkage.util;

import com.aldelin.linkage.api.entity.Gps;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * 坐标转换工具类
 */
public class CoordinateConverter {
    public static double PI = 3.14159265358979324;
    /**
     * Semi-major axis of the ellipsoid in metres; together with ECCENTRICITY_SQUARED it turns the
     * metre offsets into degrees.
     */
    public static double EARTH_RADIUS = 6378245.0;
    public static double ECCENTRICITY_SQUARED = 0.006693421622965943;

    public static Gps bd09ToWgs84(double bdLat, double bdLon) {
        Gps gcj02 = bd09ToGcj02(bdLat, bdLon);
        return CoordinateConverter.gcj02ToWgs84(gcj02.getWgLat(), gcj02.getWgLon());
    }

    /**
     * 同 {@link #bd09ToWgs84(double, double)}
     */
    public static Gps toWgs84(double bdLat, double bdLon) {
        return bd09ToWgs84(bdLat, bdLon);
    }

    public static Gps gcj02ToWgs84(double gcjLat, double gcjLon) {
        Gps wgs84 = wgs84ToGcj02(gcjLat, gcjLon);
        // With input g and forward result g + d(g), this returns g - d(g). That one reflection
        // step comes close to the source point only as far as the offset varies little nearby.
        // Outside the isOutOfChina box the input comes back unchanged.
        double lon = gcjLon * 2 - wgs84.getWgLon();
        double lat = gcjLat * 2 - wgs84.getWgLat();
        return new Gps(lat, lon);
    }

    public static Gps bd09ToGcj02(double bdLat, double bdLon) {
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        // Removes the fixed shift, takes the polar radius and angle, and nudges each by a small
        // sine or cosine term before converting back.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        double glon = z * Math.cos(theta);
        double glat = z * Math.sin(theta);
        return new Gps(glat, glon);
    }

    public static Gps gcj02ToBd09(double gcjLat, double gcjLon) {
        double z = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * PI);
        double theta = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * PI);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new Gps(bdLat, bdLon);
    }

    public static Gps wgs84ToGcj02OrNull(double wgLat, double wgLon) {

        // Returns null rather than the input, so callers can tell an unshifted point from a
        // shifted one.
        if (isOutOfChina(wgLat, wgLon)) {
            return null;
        } else {
            double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
            double dLon = transformLng(wgLon - 105.0, wgLat - 35.0);
            double radLat = wgLat / 180.0 * PI;
            double magic = sin(radLat);
            magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
            double sqrtMagic = sqrt(magic);
            dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
            dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * cos(radLat) * PI);

            double mgLat = wgLat + dLat;
            double mgLon = wgLon + dLon;

            return new Gps(mgLat, mgLon);
        }
    }

    public static Gps wgs84ToGcj02(double wgLat, double wgLon) {
        if (isOutOfChina(wgLat, wgLon)) {
            return new Gps(wgLat, wgLon);
        } else {
            double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
            double dLon = transformLng(wgLon - 105.0, wgLat - 35.0);
            double radLat = wgLat / 180.0 * PI;
            double magic = sin(radLat);
            magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
            double sqrtMagic = sqrt(magic);
            // magic * sqrtMagic is (1 - e² sin²φ)^1.5, so this divisor is the meridian radius
            // times PI/180. The longitude divisor uses the radius of the parallel, a/sqrt(magic) *
            // cos φ.
            dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
            dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * cos(radLat) * PI);

            double mgLat = wgLat + dLat;
            double mgLon = wgLon + dLon;

            return new Gps(mgLat, mgLon);
        }
    }

    public static boolean isOutOfChina(double lat, double lon) {
        // Rectangle test in degrees: lat 39.9, lon 116.4 is inside and gives false, while any lon
        // below 72.004 gives true.
        if ((lon <72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271)) {
            return true;
        } else {
            return false;
        }
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    public static final String COORD_TYPE_BD09LL = "bd09ll";
}
