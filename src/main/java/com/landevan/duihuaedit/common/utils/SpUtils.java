/*
 * Wraps one private preferences file named duihua behind static calls. init must run before any
 * get, put or remove, because prefs is null until then. Writes use apply, so they return at once.
 */
package com.landevan.duihuaedit.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's shared preferences. */
public final class SpUtils {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("duihua", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
