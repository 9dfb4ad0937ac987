// Stand-in for the Baidu trace SDK's HistoryTrackResponse (SDK not served by any Maven repository):
// status 0 means success; holds the points found.
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int tag;
    private final int status;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int tag, int status, List<TrackPoint> trackPoints) {
        this.tag = tag;
        this.status = status;
        this.trackPoints = trackPoints;
    }

    public int getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public int getSize() {
        return trackPoints.size();
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }

    @Override
    public String toString() {
        return "HistoryTrackResponse [tag=" + tag + ", status=" + status + ", size=" + getSize() + "]";
    }
}
