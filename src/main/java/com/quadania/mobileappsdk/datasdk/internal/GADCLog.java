/*
 * Static logger for the data SDK that writes to Android's log under one shared tag; d checks the
 * debug flag set by open, while i and e always print.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

/**
 * Log of the data SDK. Debug lines are printed only after open(true); info and errors always.
 */
public final class GADCLog {

    /**
     * Shared by every call, so tag changes it for all later lines.
     */
    private static String tag = "GADC";
    private static boolean debug = false;

    private GADCLog() {
    }

    public static void tag(String t) {
        tag = t;
    }

    public static void open(boolean enable) {
        debug = enable;
    }

    public static void d(String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(tag, msg);
    }

    public static void e(Throwable e, String msg) {
        Log.e(tag, msg, e);
    }
}
