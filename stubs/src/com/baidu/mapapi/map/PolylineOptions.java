// Stand-in for the Baidu map SDK's PolylineOptions (SDK not served by any Maven repository): a
// chainable builder that holds the values the app sets.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    int width = 5;
    int color;
    List<LatLng> points;
    List<BitmapDescriptor> customTextureList;
    List<Integer> textureIndex;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> list) {
        customTextureList = list;
        return this;
    }

    public PolylineOptions textureIndex(List<Integer> index) {
        textureIndex = index;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(points);
    }
}
