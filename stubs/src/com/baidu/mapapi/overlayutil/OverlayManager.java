// Stand-in for OverlayManager, a helper that Baidu ships as sample source rather than in the SDK
// (so no repository serves it); written from what the app calls: a subclass supplies the options,
// addToMap() puts them on the map (replacing the ones this manager added before), and the click
// callbacks are for the subclass to answer.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected BaiduMap mBaiduMap;
    private final List<Overlay> added = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public abstract boolean onPolylineClick(Polyline polyline);

    public final void addToMap() {
        for (Overlay o : added) {
            o.remove();
        }
        added.clear();
        List<OverlayOptions> options = getOverlayOptions();
        if (mBaiduMap != null && options != null) {
            added.addAll(mBaiduMap.addOverlays(options));
        }
    }
}
