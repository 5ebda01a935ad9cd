// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A point drawn with an icon (a plain dot when it has none). */
public final class Marker extends Overlay {

    private LatLng position;
    final BitmapDescriptor icon;
    final boolean draggable;

    Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }
}
