// Stand-in for the Baidu location SDK's LocationClient (SDK not served by any Maven repository;
// the real one reads the device's position). The app starts and stops it and registers no
// listener, so no position is ever delivered and none is made up: it keeps its option and whether
// it is started.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private LocationClientOption option;
    private boolean started;

    /**
     * The context is ignored here; the SDK uses it to reach the device's location services.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
