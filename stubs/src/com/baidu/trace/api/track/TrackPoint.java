// Stand-in for the Baidu trace SDK's TrackPoint (SDK not served by any Maven repository): a stored
// position with its time (Unix seconds) and speed.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {
    private final LatLng location;
    private final long locTime;
    private final double speed;

    public TrackPoint(LatLng location, long locTime, double speed) {
        this.location = location;
        this.locTime = locTime;
        this.speed = speed;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }

    public double getSpeed() {
        return speed;
    }
}
