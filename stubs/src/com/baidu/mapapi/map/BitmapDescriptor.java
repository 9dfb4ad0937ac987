// Stand-in for the Baidu map SDK's BitmapDescriptor (SDK not served by any Maven repository): it
// only holds the resource id of the icon, as nothing is rendered.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
