// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** One place found by a search. */
public class PoiInfo {

    public enum POITYPE { POINT, BUS_STATION, SUBWAY_STATION }

    public String name;
    public String uid;
    public String address;
    public String city;
    public String postCode;
    public POITYPE type;
    public LatLng location;
}
