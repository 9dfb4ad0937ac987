package com.example.administrator.ljl;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class gpsToBd {

    public static LatLng getgpsToBd(Double Latitude, Double Longtitude) {
        CoordinateConverter converter = new CoordinateConverter();
        LatLng sourceLatLng =new LatLng(Latitude,Longtitude);
        // 将GPS设备采集的原始GPS坐标转换成百度坐标
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }

    public static double[] bd09_To_Gcj02(double lat, double lon) {//取数组
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double Pi = 3.14159265358979324 * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Pi);
        double tempLon = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        double[] gps = new double[]{tempLat, tempLon};
        return gps;
    }
}
