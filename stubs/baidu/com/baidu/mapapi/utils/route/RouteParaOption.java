// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

/** Start, end and city of a route handed to the Baidu Maps app. */
public class RouteParaOption {

    LatLng startPoint;
    LatLng endPoint;
    String cityName;

    public RouteParaOption startPoint(LatLng point) {
        startPoint = point;
        return this;
    }

    public RouteParaOption endPoint(LatLng point) {
        endPoint = point;
        return this;
    }

    public RouteParaOption cityName(String name) {
        cityName = name;
        return this;
    }
}
