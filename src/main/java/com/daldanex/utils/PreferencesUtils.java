/*
 * Wraps one private SharedPreferences file, reopened by name on each call, with typed getters and
 * setters. Every write uses its own editor and commit, which saves before returning and reports
 * success. Lists are kept as a JSON array string, so putArrayList and getArrayList work as a pair
 * on a key. The shop removers act on keys only, either one exact key or every key under a prefix.
 */
package com.daldanex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "daldanex";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    /** Null when the key is absent. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Reading a key saved with a different type, such as an int, throws ClassCastException
        // rather than returning the default.
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        return prefs(context).edit().putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    /** False when the key is absent. */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** Stores the list in order, as a JSON array; null stores an empty list. */
    public static boolean putArrayList(Context context, String key, List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        // Stored through putString, so a later getString on the same key returns the raw JSON
        // text, e.g. ["a","b"].
        return putString(context, key, array.toString());
    }

    /** The stored list, or an empty list when the key is absent. */
    public static ArrayList<String> getArrayList(Context context, String key) {
        ArrayList<String> list = new ArrayList<String>();
        String json = getString(context, key);
        if (json != null) {
            try {
                // Text that is not a JSON array throws here before any element is added, so the
                // caller gets an empty list.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // optString turns each element into text and does not throw, e.g. a stored
                    // number 5 comes back as "5".
                    list.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static boolean remove(Context context, String key) {
        return prefs(context).edit().remove(key).commit();
    }

    /** Removes one shop's saved cart (key "Shop_id" + shop id). */
    public static boolean removeShopInfo(Context context, String key) {
        // No prefix is added; the caller passes the full key.
        return remove(context, key);
    }

    /** Removes every key that starts with the prefix, e.g. all saved carts under "Shop_id". */
    public static boolean removeAllShopInfo(Context context, String prefix) {
        SharedPreferences sp = prefs(context);
        // All matching removals go on one editor and one commit, so they are saved together;
        // getAll is only read, never changed.
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            // Prefix match is plain startsWith: "Shop_id" also removes any other key that merely
            // begins with those letters.
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        return editor.commit();
    }
}
