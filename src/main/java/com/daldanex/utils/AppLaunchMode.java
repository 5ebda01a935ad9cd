package com.daldanex.utils;

import android.content.Context;

import com.daldanex.TGApplication;

/**
 * How this process was launched: first run after install, first run after an update, or a normal
 * start. Decided once per application instance from the version code stored by the previous run.
 */
public class AppLaunchMode {

    private static final String KEY_VERSION_CODE = "launch_version_code";
    private static AppLaunchMode sInstance;

    private final Context app;
    private final boolean newInstall;
    private final boolean update;

    private AppLaunchMode(Context context) {
        app = context;
        int current = ZTDeviceInfo.getInstance().getAppVersionCode();
        int stored = PreferencesUtils.getInt(context, KEY_VERSION_CODE, -1);
        newInstall = stored == -1;
        update = !newInstall && stored < current;
        PreferencesUtils.putInt(context, KEY_VERSION_CODE, current);
    }

    public static synchronized AppLaunchMode getThis() {
        if (sInstance == null || sInstance.app != TGApplication.getInstance()) {
            sInstance = new AppLaunchMode(TGApplication.getInstance());
        }
        return sInstance;
    }

    public boolean isNewInstall() {
        return newInstall;
    }

    public boolean isUpdate() {
        return update;
    }
}
