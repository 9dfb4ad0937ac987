// Stand-in for the Baidu map SDK's OverlayOptions (SDK not served by any Maven repository): the
// base of the option builders; each makes the overlay that BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
