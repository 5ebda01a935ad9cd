// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Where the map looks: its centre, zoom level and the area on screen. */
public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    /** The visible area; set on the status a map reports, null on one built to apply. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Fields left unset keep the map's current value when applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
