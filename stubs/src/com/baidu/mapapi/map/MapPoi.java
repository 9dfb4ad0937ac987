// Stand-in for the Baidu map SDK's MapPoi (SDK not served by any Maven repository): the app uses it
// only as a listener parameter type.
package com.baidu.mapapi.map;

public final class MapPoi {
}
