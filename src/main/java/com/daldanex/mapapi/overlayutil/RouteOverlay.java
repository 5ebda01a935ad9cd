package com.daldanex.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one route line: the line through all its steps' points, in the mode's colour, and a
 * start and an end marker with the icons that getStartMarker() and getTerminalMarker() give.
 */
abstract class RouteOverlay<L extends RouteLine> extends OverlayManager {

    private final int mLineColor;
    private L mRouteLine;

    RouteOverlay(BaiduMap baiduMap, int lineColor) {
        super(baiduMap);
        this.mLineColor = lineColor;
    }

    public void setData(L routeLine) {
        this.mRouteLine = routeLine;
    }

    /** The start icon; null draws a plain marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** The end icon; null draws a plain marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (RouteStep step : mRouteLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).color(mLineColor).width(10).zIndex(0));
        }
        if (mRouteLine.getStarting() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(getStartMarker()).zIndex(10));
        }
        if (mRouteLine.getTerminal() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(10));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
