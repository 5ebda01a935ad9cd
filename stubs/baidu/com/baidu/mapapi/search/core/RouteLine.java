// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.core;

import java.util.List;

/** A planned route: start, end, its legs and its length in metres. */
public class RouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<RouteStep> steps;
    private final int distance;

    protected RouteLine(RouteNode starting, RouteNode terminal, List<RouteStep> steps, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
        this.distance = distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<RouteStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }
}
