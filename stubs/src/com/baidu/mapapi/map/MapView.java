// Stand-in for the Baidu map SDK's MapView (SDK not served by any Maven repository): the real view
// renders map tiles natively; this is a plain View (inflatable from XML) that draws nothing and
// hands out the BaiduMap that keeps the overlays and map state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * onResume and onPause are empty; the SDK view pauses and resumes rendering there.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
