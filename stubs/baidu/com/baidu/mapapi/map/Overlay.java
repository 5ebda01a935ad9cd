// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.map;

/** Something drawn on a BaiduMap. */
public abstract class Overlay {

    BaiduMap map;
    int zIndex;

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    void changed() {
        if (map != null) {
            map.redraw();
        }
    }
}
