package com.daldanex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and deletes local files.
 */
public class FileUtils {

    /** Copies the stream into the file, creating its folder; false when writing fails. The stream is closed. */
    public static boolean writeFile(File file, InputStream in) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Deletes the file at the path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return true;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
