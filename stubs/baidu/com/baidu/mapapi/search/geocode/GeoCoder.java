// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlacesFile;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Address to point and point to address over the places file. An address matches a place by its
 * address or name (exactly first, then one holding the other); a city name gives the middle of
 * that city's places. A point gives the nearest place within 50 km. Answers come on the main
 * looper; none after destroy().
 */
public class GeoCoder {

    private static final double REVERSE_RANGE_METRES = 50000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers come from the places file only, not from the online service the SDK queries; an
     * empty or missing address still posts a RESULT_NOT_FOUND answer and returns true.
     */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        String query = option.address == null ? "" : option.address.trim();
        if (!query.isEmpty()) {
            List<PlacesFile.Place> places = PlacesFile.load();
            PlacesFile.Place match = null;
            for (int pass = 0; pass < 2 && match == null; pass++) {
                for (PlacesFile.Place p : places) {
                    if (option.city != null && !option.city.isEmpty() && !PlacesFile.sameCity(p.city, option.city)) {
                        continue;
                    }
                    boolean hit = pass == 0
                            ? query.equals(p.address) || query.equals(p.name)
                            : (!p.address.isEmpty() && (p.address.contains(query) || query.contains(p.address)))
                                    || (!p.name.isEmpty() && query.contains(p.name));
                    if (hit) {
                        match = p;
                        break;
                    }
                }
            }
            if (match != null) {
                result.location = match.location;
            } else {
                String city = PlacesFile.cityNamedIn(query, places);
                if (city != null) {
                    result.location = PlacesFile.centreOf(city, places);
                }
            }
            if (result.location != null) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng at = option.location;
        if (at != null) {
            PlacesFile.Place nearest = null;
            // The 50 km cut-off belongs to this stub; beyond it the answer stays RESULT_NOT_FOUND.
            double best = REVERSE_RANGE_METRES;
            for (PlacesFile.Place p : PlacesFile.load()) {
                double d = PlacesFile.distance(at, p.location);
                if (d <= best) {
                    best = d;
                    nearest = p;
                }
            }
            if (nearest != null) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.address = nearest.address;
            }
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
