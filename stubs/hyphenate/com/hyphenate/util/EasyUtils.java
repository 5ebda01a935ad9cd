// Stand-in for Hyphenate's EasyUtils; written from the app's calls.
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

public class EasyUtils {

    private EasyUtils() {
    }

    /** True when the system ranks this app's process as foreground. */
    public static boolean isAppRunningForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
