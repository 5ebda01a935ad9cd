// Stand-in for Hyphenate's PathUtil; written from the app's calls.
package com.hyphenate.util;

import java.io.File;

/** Where chat files are kept: under the process's temporary directory (the app's cache dir on Android). */
public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    private PathUtil() {
    }

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** The voice-file directory, made when missing. */
    public File getVoicePath() {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "hyphenate"), "voice");
        dir.mkdirs();
        return dir;
    }
}
