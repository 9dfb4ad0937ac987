// Stand-in for the Baidu map SDK (not served by any Maven repository): the real initialize loads
// native libraries and checks the API key; here there is nothing to load, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
