// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** The places a keyword search found (null when none). */
public class PoiResult extends SearchResult {

    List<PoiInfo> pois;
    boolean hasAddrInfo;

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    /** Whether some place matched by its address rather than its name. */
    public boolean isHasAddrInfo() {
        return hasAddrInfo;
    }
}
