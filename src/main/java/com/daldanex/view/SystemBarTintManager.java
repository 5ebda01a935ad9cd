package com.daldanex.view;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * Colours the status bar and the navigation bar of an activity's window (Android 5.0 and later).
 * Each bar takes the tint colour once it is enabled.
 */
public class SystemBarTintManager {

    private final Window mWindow;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;
    private int mTintColor;

    public SystemBarTintManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        apply();
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
        apply();
    }

    public void setTintColor(int color) {
        mTintColor = color;
        apply();
    }

    private void apply() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return; // the bars take no colour before Android 5.0
        }
        if (mStatusBarTintEnabled) {
            mWindow.setStatusBarColor(mTintColor);
        }
        if (mNavBarTintEnabled) {
            mWindow.setNavigationBarColor(mTintColor);
        }
    }
}
