// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stores the animation type but never passes it to the marker, so no drop animation plays, unlike
 * the SDK.
 */
public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType { none, drop }

    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Marker marker = new Marker(position, icon, draggable);
        marker.zIndex = zIndex;
        return marker;
    }
}
