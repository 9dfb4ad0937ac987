// Stand-in for the Baidu map SDK's DistanceUtil (SDK not served by any Maven repository):
// great-circle (haversine) distance in metres on a sphere of the WGS84 equatorial radius.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    private static final double R = 6378137.0;

    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        double lat1 = Math.toRadians(p1.latitude), lat2 = Math.toRadians(p2.latitude);
        double sLat = Math.sin((lat2 - lat1) / 2);
        double sLng = Math.sin(Math.toRadians(p2.longitude - p1.longitude) / 2);
        double h = sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLng * sLng;
        return 2 * R * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
