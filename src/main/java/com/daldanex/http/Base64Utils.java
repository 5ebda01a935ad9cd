/*
 * Thin wrappers over android.util.Base64 with NO_WRAP; decode throws IllegalArgumentException on
 * malformed input.
 */
package com.daldanex.http;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public class Base64Utils {

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
