/*
 * Static helpers over one of two SharedPreferences files, chosen on each call by a flag; the
 * overloads without the flag use the SDK's private file.
 */
package com.zentatix.lib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the SDK's own preferences or, with useDefaultPreferences set, the app's default
 * shared preferences, where other SDKs read the IAB keys.
 */
public class TCSharedPreferences {

    private static final String SDK_PREFERENCES = "TCSharedPreferences";

    /**
     * True picks the app's default file; false picks the private file named by SDK_PREFERENCES.
     */
    private static SharedPreferences getPreferences(boolean useDefaultPreferences, Context context) {
        if (useDefaultPreferences) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return context.getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads "", and an int is returned as its decimal text.
     */
    public static String retrieveInfoFromSharedPreferences(String key, boolean useDefaultPreferences, Context context) {
        // getAll finds the key whatever type was stored, so a string and an int saved under the
        // key both come back as text, for example 90 as "90".
        Object value = getPreferences(useDefaultPreferences, context).getAll().get(key);
        return value == null ? "" : value.toString();
    }

    public static String retrieveInfoFromSharedPreferences(String key, Context context) {
        return retrieveInfoFromSharedPreferences(key, false, context);
    }

    public static void saveInfoToSharedPreferences(String key, String value, boolean useDefaultPreferences, Context context) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // read made right after sees the new value.
        getPreferences(useDefaultPreferences, context).edit().putString(key, value).apply();
    }

    public static void saveInfoToSharedPreferences(String key, String value, Context context) {
        saveInfoToSharedPreferences(key, value, false, context);
    }

    public static void saveInfoToSharedPreferences(String key, int value, boolean useDefaultPreferences, Context context) {
        // Replaces any string already stored under the key; reading it back through
        // retrieveInfoFromSharedPreferences gives its decimal text.
        getPreferences(useDefaultPreferences, context).edit().putInt(key, value).apply();
    }

    public static void removeFromSharedPreferences(String key, boolean useDefaultPreferences, Context context) {
        getPreferences(useDefaultPreferences, context).edit().remove(key).apply();
    }
}
