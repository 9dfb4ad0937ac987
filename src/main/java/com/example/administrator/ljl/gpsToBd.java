/*
 * Converts coordinates between systems: getgpsToBd passes raw GPS readings to the Baidu map SDK
 * converter, and bd09_To_Gcj02 is a plain arithmetic transform.
 */
package com.example.administrator.ljl;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class gpsToBd {

    /**
     * The Double arguments are unboxed to build the LatLng, so a null latitude or longitude
     * throws.
     */
    public static LatLng getgpsToBd(Double latitude, Double longitude) {
        CoordinateConverter converter = new CoordinateConverter();
        LatLng sourceLatLng =new LatLng(latitude,longitude);
        // 将GPS设备采集的原始GPS坐标转换成百度坐标
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * Shifts the point, turns it into polar form, nudges radius and angle by small sine and cosine
     * terms, then converts back. The result is {lat, lon}, latitude first. For example lat 0.006
     * and lon 0.0065 make x and y 0, so z is 0 and the result is {0, 0}.
     */
    public static double[] bd09_To_Gcj02(double lat, double lon) {//取数组
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double tempLon = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        return new double[]{tempLat, tempLon};
    }
}
