package com.evvenia.gup.presenter;

import android.util.Log;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;

/**
 * Buried points of the account SDK's requests: each is a data SDK event with the point id as event
 * type and msg as its data, as ZTBuriedPoint sends the screens' points.
 */
public class GupAPiBuriedPoint {

    private static final String TAG = "GupAPiBuriedPoint";

    /** Dropped with a log line when the data SDK is not initialised or the id is empty. */
    public static void sdkBuriedPoint(String id, String msg) {
        try {
            GADCSDKApi.instance().event(id, msg);
        } catch (RuntimeException e) {
            Log.i(TAG, "buried point " + id + " not sent: " + e.getMessage());
        }
    }
}
