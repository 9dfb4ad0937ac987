// Stand-in for the Baidu search SDK's route plan listener (SDK not served by any Maven repository):
// the four callbacks the app implements.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetBikingRouteResult(BikingRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
