// Stand-in for the Baidu search SDK's GeoCodeResult (SDK not served by any Maven repository): the
// app only names it as a listener parameter, and never asks for a forward geocode.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
