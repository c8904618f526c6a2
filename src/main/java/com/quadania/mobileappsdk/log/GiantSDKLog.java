/*
 * Singleton logger whose d, i and v print only after setDebug(true); a null message prints as
 * "null".
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

/**
 * The SDK's logger: d/i/v print in debug mode only.
 */
public class GiantSDKLog {
    private static GiantSDKLog instance;
    /**
     * Kept on the singleton, so one setDebug affects every tag.
     */
    private boolean debug = false;

    public static synchronized GiantSDKLog getInstance() {
        if (instance == null) {
            instance = new GiantSDKLog();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public void i(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public void v(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }
}
