// Stand-in for the Baidu trace ("Yingyan") SDK's LBSTraceClient (SDK not served by any Maven
// repository; the real one queries Baidu's track service, where the car terminals upload their
// points). The track service's store is setTrack (entity name -> points), filled by whoever stands
// in for the uploading terminal; nothing in the app fills it, so a query normally answers status 0
// with no points. queryHistoryTrack answers on the main thread, like the SDK's callback, with the
// entity's points whose time lies in [startTime, endTime], at most pageSize of them.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The request's service id is ignored here: every query reads the one shared store, while the real
 * service keeps each service's entities apart by that id.
 */
public class LBSTraceClient {
    private static final Map<String, List<TrackPoint>> TRACKS = new ConcurrentHashMap<String, List<TrackPoint>>();

    public LBSTraceClient(Context context) {
    }

    public static void setTrack(String entityName, List<TrackPoint> points) {
        TRACKS.put(entityName, new ArrayList<TrackPoint>(points));
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        List<TrackPoint> found = new ArrayList<TrackPoint>();
        List<TrackPoint> stored = request.getEntityName() == null ? null : TRACKS.get(request.getEntityName());
        if (stored != null) {
            for (TrackPoint p : stored) {
                if (p.getLocTime() >= request.getStartTime() && p.getLocTime() <= request.getEndTime()
                        && found.size() < request.getPageSize()) {
                    found.add(p);
                }
            }
        }
        final HistoryTrackResponse response = new HistoryTrackResponse(request.getTag(), 0, found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }
}
