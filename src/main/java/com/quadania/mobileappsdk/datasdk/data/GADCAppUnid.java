/*
 * Gives a per-install id: a random UUID without dashes, created once and then read back from the
 * data SDK preferences.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.util.UUID;

/**
 * The app's own install id: made once and then kept in the data SDK preferences.
 */
public final class GADCAppUnid {

    private GADCAppUnid() {
    }

    /**
     * Synchronized so that two threads asking at the same time for the first id cannot create and
     * save two different ones.
     */
    public static synchronized String handleStorageAppUnid(Context context) {
        String unid = GADCPreferences.getAppUnid(context);
        if (TextUtils.isEmpty(unid)) {
            // A random UUID without its four dashes is 32 hex characters.
            unid = UUID.randomUUID().toString().replace("-", "");
            GADCPreferences.saveAppUnid(context, unid);
        }
        return unid;
    }
}
