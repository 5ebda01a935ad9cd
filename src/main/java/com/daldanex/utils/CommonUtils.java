package com.daldanex.utils;

/**
 * Guards against repeated taps.
 */
public class CommonUtils {

    private static final long MIN_CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /** True when called again within 800 ms after the previous call (by the wall clock, which runs on between screens). */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
