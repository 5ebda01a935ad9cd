// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.core;

/** Base of every search answer: its error code. */
public class SearchResult {

    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
