// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlacesFile;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search in a city over the places file: a place matches when its name or address holds
 * the keyword. The answer comes on the main looper; none after destroy().
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        boolean byAddress = false;
        if (!keyword.isEmpty()) {
            for (PlacesFile.Place p : PlacesFile.load()) {
                if (found.size() >= option.pageCapacity) {
                    break;
                }
                boolean inCity = option.city == null || option.city.isEmpty()
                        || PlacesFile.sameCity(p.city, option.city);
                boolean inName = p.name.contains(keyword);
                boolean inAddress = p.address.contains(keyword);
                if (inCity && (inName || inAddress)) {
                    found.add(p.toPoiInfo());
                    byAddress |= inAddress && !inName;
                }
            }
        }
        final PoiResult result = new PoiResult();
        if (!found.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.pois = found;
            result.hasAddrInfo = byAddress;
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
