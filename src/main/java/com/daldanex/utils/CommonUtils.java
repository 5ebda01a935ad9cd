package com.daldanex.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public class CommonUtils {

    private static final long MIN_CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /** True when called again within 800 ms of the previous call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
