/*
 * Reads and writes typed values in one private preferences file, always through the application
 * context, so passing an Activity does not tie the store to that Activity's lifetime.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All SDK preferences live in one SharedPreferences file.
 */
public class GalvaFenSharedPUtils {

    private static final String FILE_NAME = "galvafen_sdk_prefs";

    private static SharedPreferences sp(Context context) {
        // Android caches each named preferences file per process, so calling this on every access
        // returns the same instance.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
