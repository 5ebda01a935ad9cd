// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's map data: the places file named by the system property daldanex.places, one
 * place a line, tab-separated "name, address, city, lat, lng", lines starting with # skipped.
 * Read afresh for every search; no file means no places. Also posts the searches' answers to the
 * main looper, as the SDK answers asynchronously.
 */
public final class PlacesFile {

    public static final class Place {
        public final String uid;
        public final String name;
        public final String address;
        public final String city;
        public final LatLng location;

        Place(String uid, String name, String address, String city, LatLng location) {
            this.uid = uid;
            this.name = name;
            this.address = address;
            this.city = city;
            this.location = location;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            info.type = PoiInfo.POITYPE.POINT;
            return info;
        }
    }

    private PlacesFile() {
    }

    public static List<Place> load() {
        List<Place> places = new ArrayList<Place>();
        String path = System.getProperty("daldanex.places");
        if (path == null) {
            return places;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                int n = 0;
                while ((line = in.readLine()) != null) {
                    n++;
                    String[] f = line.split("\t");
                    if (line.trim().isEmpty() || line.startsWith("#") || f.length < 5) {
                        continue;
                    }
                    try {
                        LatLng at = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
                        places.add(new Place("place-" + n, f[0].trim(), f[1].trim(), f[2].trim(), at));
                    } catch (NumberFormatException e) {
                        // not a place line
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return places;
        }
        return places;
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Equal city names, with or without the trailing 市. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && bare(a).equals(bare(b));
    }

    /** The city of these places that the text names (e.g. "台州" or "台州市椒江区"), or null. */
    public static String cityNamedIn(String text, List<Place> places) {
        for (Place p : places) {
            String bare = bare(p.city);
            if (!bare.isEmpty() && (text.equals(p.city) || text.contains(bare))) {
                return p.city;
            }
        }
        return null;
    }

    /** The middle of a city's places. */
    public static LatLng centreOf(String city, List<Place> places) {
        double lat = 0, lng = 0;
        int n = 0;
        for (Place p : places) {
            if (sameCity(p.city, city)) {
                lat += p.location.latitude;
                lng += p.location.longitude;
                n++;
            }
        }
        return n == 0 ? null : new LatLng(lat / n, lng / n);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String bare(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }
}
