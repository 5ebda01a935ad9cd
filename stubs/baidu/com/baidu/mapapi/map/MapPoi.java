// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.map;

/** A labelled place on the map; this plain map draws no labels, so none is ever tapped. */
public class MapPoi {
}
