package com.daldanex.ui.activity.shopping.tools;

import android.os.Environment;

/**
 * Where the mall screens keep scaled copies of images before upload.
 */
public class FileUtils {

    /** Folder for the scaled upload copies, with a trailing slash. */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/daldanex/formats/";
}
