// Stand-in for the Baidu map SDK's Marker (SDK not served by any Maven repository): a kept overlay
// whose position and rotation can change; nothing is drawn.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position;
    private volatile float rotate;
    private final BitmapDescriptor icon;
    private final String title;
    private final Bundle extraInfo;

    Marker(MarkerOptions o) {
        position = o.position;
        rotate = o.rotate;
        icon = o.icon;
        title = o.title;
        extraInfo = o.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
