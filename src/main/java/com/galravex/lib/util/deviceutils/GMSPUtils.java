/*
 * Each getInstance wraps the same private preferences file on the application context, so separate
 * instances see the same values.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences.
 */
public class GMSPUtils {
    private final SharedPreferences mPreferences;

    private GMSPUtils(Context context) {
        mPreferences = context.getSharedPreferences("galravex_sdk_sp", Context.MODE_PRIVATE);
    }

    public static GMSPUtils getInstance(Context context) {
        return new GMSPUtils(context.getApplicationContext());
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return mPreferences.getString(key, "");
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes the file in the background.
        mPreferences.edit().putString(key, value).apply();
    }
}
