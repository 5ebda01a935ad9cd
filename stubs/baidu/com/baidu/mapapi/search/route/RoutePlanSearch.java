// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlacesFile;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plans a route that runs straight from start to end, one leg long. Without a start or an end there
 * is no route (RESULT_NOT_FOUND). Answers come on the main looper; none after destroy().
 */
public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option's driving policy is never read, so time-first and distance-first requests get the
     * same straight route; Baidu's planner uses the policy to choose among road routes.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        if (routable(option.from, option.to)) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.lines = Collections.singletonList(new DrivingRouteLine(node(option.from), node(option.to),
                    steps(option.from, option.to)));
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        if (routable(option.from, option.to)) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.lines = Collections.singletonList(new WalkingRouteLine(node(option.from), node(option.to),
                    steps(option.from, option.to)));
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = new BikingRouteResult();
        if (routable(option.from, option.to)) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.lines = Collections.singletonList(new BikingRouteLine(node(option.from), node(option.to),
                    steps(option.from, option.to)));
        }
        PlacesFile.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetBikingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static boolean routable(PlanNode from, PlanNode to) {
        return from != null && to != null && from.location != null && to.location != null;
    }

    private static RouteNode node(PlanNode n) {
        return new RouteNode(n.location);
    }

    private static List<RouteStep> steps(PlanNode from, PlanNode to) {
        List<LatLng> points = Arrays.asList(from.location, to.location);
        return Collections.singletonList(new RouteStep(points));
    }
}
