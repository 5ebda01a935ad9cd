// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.utils;

import android.content.Context;

/** The Baidu Maps app cannot be had here, so there is nothing to fetch or open. */
public final class OpenClientUtil {

    private OpenClientUtil() {
    }

    public static void getLatestBaiduMapApp(Context context) {
    }
}
