// Stand-in for the Baidu map SDK's CircleOptions (SDK not served by any Maven repository): a
// chainable builder that holds the values the app sets (radius in metres).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private int fillColor;
    private LatLng center;
    private Stroke stroke;
    private int radius;

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    Overlay createOverlay() {
        return new Overlay();
    }
}
