/*
 * Stores and reads integer settings in one private preferences file, through short-lived wrappers
 * made on each call.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings.
 */
public class SPUtils {

    private static final String NAME = "fpv_settings";
    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper of the preferences, which Android itself keeps once per process.
     */
    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void put(String key, int value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // getInt right after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }
}
