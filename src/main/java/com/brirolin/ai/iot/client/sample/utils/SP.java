/*
 * Static helpers that read and write single values in the default SharedPreferences of the given
 * context. Each save applies one edit asynchronously. The in-memory values change at once, so a
 * read right after a save in the same process sees the new value.
 */
package com.brirolin.ai.iot.client.sample.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The sample's settings, kept in the default SharedPreferences, where the settings screen's
 * preferences are saved too.
 */
public class SP {

    /**
     * The preferences are looked up again on every call from the context passed in, and all
     * helpers share this one default file.
     */
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * defValue comes back when the key is absent. For example, -1 lets callers tell "never saved"
     * apart from a saved 0.
     */
    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
