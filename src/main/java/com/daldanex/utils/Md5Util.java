/*
 * Hashes the UTF-8 bytes with MD5 and writes each byte as two hex digits.
 */
package com.daldanex.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex characters.
 */
public class Md5Util {

    public static String strMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // High nibble first and both nibbles always written, so byte 0x0A gives "0a" and
                // leading zeros survive.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
