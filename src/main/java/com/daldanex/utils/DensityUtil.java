/*
 * Converts dp to pixels by the display density.
 */
package com.daldanex.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // The 0.5 rounds: 1.5 dp at density 3 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
