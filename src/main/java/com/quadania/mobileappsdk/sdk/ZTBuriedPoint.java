/*
 * Reports screen events to the data SDK through GADCSDKApi and catches its runtime errors, so a
 * failure in reporting does not reach the calling screen.
 */
package com.quadania.mobileappsdk.sdk;

import android.util.Log;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;

/**
 * Screen buried points (page shown, button clicked): each is a data SDK event with the point id
 * as event type and msg as its data.
 */
public final class ZTBuriedPoint {

    private static final String TAG = "ZTBuriedPoint";

    private ZTBuriedPoint() {
    }

    /** Dropped with a log line when the data SDK is not initialised or the id is empty. */
    public static void sdkBuriedPoint(String id, String msg) {
        try {
            // Only RuntimeException is caught; its message is logged with the point id.
            GADCSDKApi.instance().event(id, msg);
        } catch (RuntimeException e) {
            Log.i(TAG, "buried point " + id + " not sent: " + e.getMessage());
        }
    }
}
