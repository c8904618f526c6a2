/*
 * Thin wrapper over android.util.Log. The one-argument d and i use the fixed tag, and every level
 * passes the message through String.valueOf, so a null message is logged as the text "null".
 * getLogAll only hands out the key name; nothing here reads that preference.
 */
package com.evvenia.gup.utils;

import android.util.Log;

/**
 * Logger of the account SDK. getLogAll() is the preference key that turns full logging on.
 */
public class GLog {
    private static final String TAG = "giant";
    private static final String LOG_ALL = "evvenia_gup_log_all";

    public static String getLogAll() {
        return LOG_ALL;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
