// Stand-in for the Baidu search SDK's RoutePlanSearch (SDK not served by any Maven repository).
// The app only creates it and sets its listener, and never starts a search, so there is nothing
// for it to answer; it keeps the listener.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }
}
