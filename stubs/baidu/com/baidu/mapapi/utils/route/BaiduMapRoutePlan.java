// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.utils.route;

import android.content.Context;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

/** Hands a route to the Baidu Maps app, which is not installed here: every call says so. */
public final class BaiduMapRoutePlan {

    private BaiduMapRoutePlan() {
    }

    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw notInstalled();
    }

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw notInstalled();
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw notInstalled();
    }

    private static BaiduMapAppNotSupportNaviException notInstalled() {
        return new BaiduMapAppNotSupportNaviException("Baidu Maps app not installed");
    }
}
