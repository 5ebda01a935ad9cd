// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PlacesFile;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions over the places file: the places (in the city, when one is given) whose name or
 * address holds the keyword; failing those, the city the keyword names, at the middle of its
 * places. The answer comes on the main looper; none after destroy().
 */
public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        if (!keyword.isEmpty()) {
            List<PlacesFile.Place> places = PlacesFile.load();
            for (PlacesFile.Place p : places) {
                boolean inCity = option.city == null || option.city.isEmpty()
                        || PlacesFile.sameCity(p.city, option.city);
                if (inCity && (p.name.contains(keyword) || p.address.contains(keyword))) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = p.name;
                    info.pt = p.location;
                    found.add(info);
                }
            }
            String city = found.isEmpty() ? PlacesFile.cityNamedIn(keyword, places) : null;
            if (city != null) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = city;
                info.pt = PlacesFile.centreOf(city, places);
                found.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult();
        if (!found.isEmpty()) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.suggestions = found;
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
