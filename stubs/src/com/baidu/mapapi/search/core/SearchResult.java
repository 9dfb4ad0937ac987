// Stand-in for the Baidu search SDK's SearchResult (SDK not served by any Maven repository): the
// base of the result classes, carrying the error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }
}
