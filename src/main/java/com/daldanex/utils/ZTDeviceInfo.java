package com.daldanex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.daldanex.TGApplication;

/**
 * Screen size, device and app version of this device.
 */
public class ZTDeviceInfo {

    private static ZTDeviceInfo sInstance;
    private final Context context;

    private ZTDeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The instance of the running application (made again if the application object changed). */
    public static synchronized ZTDeviceInfo getInstance() {
        TGApplication app = TGApplication.getInstance();
        if (sInstance == null || sInstance.context != app.getApplicationContext()) {
            sInstance = new ZTDeviceInfo(app);
        }
        return sInstance;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public Integer getWidthDevice() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public Integer getHeightDevice() {
        return metrics().heightPixels;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's version name, "" when unknown. */
    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The app's version code, 0 when unknown. */
    public int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
