// Stand-in for the Baidu map SDK's MapStatus (SDK not served by any Maven repository): the centre
// and zoom that BaiduMap keeps.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapStatus)) {
            return false;
        }
        MapStatus s = (MapStatus) o;
        return zoom == s.zoom && target.latitude == s.target.latitude
                && target.longitude == s.target.longitude;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(zoom) ^ Double.valueOf(target.latitude).hashCode()
                ^ Double.valueOf(target.longitude).hashCode();
    }
}
