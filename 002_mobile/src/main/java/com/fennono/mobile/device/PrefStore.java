/*
 * Thin wrappers that read, write and remove string values in one private SharedPreferences file.
 * With a null context, writes and removes do nothing and reads return "".
 */
package com.fennono.mobile.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */

public class PrefStore {
    /**
     * All keys share this one file.
     */
    private static final String PREFS_NAME = "100credit_contents_zw";

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getString right after this already sees the value.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        // A missing key also reads as "", so a stored empty string cannot be told apart from an
        // absent key.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }
}
