/*
 * Gives a random device UUID that is created on first request and then kept in the SDK
 * preferences.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class ZTDeviceUtil {
    private static final String KEY_UDID = "evvenia_device_udid";

    /**
     * A device id made once and kept in the SDK preferences.
     */
    public static String getDeviceUdid(Context context) {
        String udid = ZTSharedPrefs.getString(context, KEY_UDID);
        // An absent key reads as "", so the first call, or the first after the app's data is
        // cleared, creates and stores a new UUID.
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            ZTSharedPrefs.putPair(context, KEY_UDID, udid);
        }
        return udid;
    }
}
