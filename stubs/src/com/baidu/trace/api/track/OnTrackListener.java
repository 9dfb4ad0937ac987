// Stand-in for the Baidu trace SDK's OnTrackListener (SDK not served by any Maven repository): the
// one callback the app overrides.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {

    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }
}
