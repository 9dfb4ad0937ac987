// Stand-in for the Baidu map SDK's Overlay (SDK not served by any Maven repository): an item that
// BaiduMap keeps, holding the options it was added with; remove() takes it off its map.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    OverlayOptions options;

    Overlay() {
    }

    public OverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        if (map != null) {
            synchronized (map) {
                map.overlays.remove(this);
            }
        }
    }
}
