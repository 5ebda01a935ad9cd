package com.daldanex.utils;

import android.os.Environment;

/**
 * Storage checks.
 */
public class ZTDeviceUtil {

    /** True when external storage is mounted and writable. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
