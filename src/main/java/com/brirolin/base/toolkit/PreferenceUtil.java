/*
 * Reads and writes booleans and strings in the app's default SharedPreferences, looked up from the
 * given Context on every call. A missing key reads as false or the empty string unless a default
 * is passed.
 */
package com.brirolin.base.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Values in the app's default shared preferences. setString applies in the background,
 * setStringCommit writes before returning.
 */
public class PreferenceUtil {

    /**
     * PreferenceManager resolves the same package-wide default preferences file for any Context of
     * the app, so every method here shares one store.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    /**
     * apply updates the in-memory map at once and writes to disk later, so a read right after
     * already sees the new value.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setStringCommit(Context context, String key, String value) {
        // commit blocks the calling thread until the disk write ends; its boolean result is
        // dropped here.
        preferences(context).edit().putString(key, value).commit();
    }
}
