/*
 * Builds a user agent suffix from the SDK version, the Android release and the device model; its
 * leading space separates it from the system string.
 */
package com.quadania.mobileappsdk.utils;

import android.os.Build;

/**
 * The SDK's part of the web views' user agent (appended to the system one).
 */
public class UserAgentUtils {
    public static final String SDK_VERSION = "6.0.0";

    public static String getUserAgent() {
        return " EvveniaSDK/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
