/*
 * Wraps one private SharedPreferences file for the whole SDK. putPair picks the typed setter from
 * the runtime type of the value, and the getters return "", 0 or false for absent keys. A key must
 * be read with the getter that matches how it was written.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences (one file). Absent keys read as "", 0 or false.
 */
public class ZTSharedPrefs {
    public static final String PREFS_NAME = "evvenia_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Integer and Boolean are stored natively, and null removes the key. Anything else is stored
     * as its toString, so a Long 5L is stored as the string "5", and getInt on that key then
     * throws ClassCastException.
     */
    public static void putPair(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after putPair already sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
