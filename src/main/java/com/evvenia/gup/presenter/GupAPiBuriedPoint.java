/*
 * Thin static pass-through that hands the point id and message unchanged to ZTBuriedPoint, adding
 * no checks of its own.
 */
package com.evvenia.gup.presenter;

import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

/**
 * Buried points of the account SDK's requests: each is a data SDK event with the point id as event
 * type and msg as its data, as ZTBuriedPoint sends the screens' points.
 */
public class GupAPiBuriedPoint {

    /** Dropped with a log line when the data SDK is not initialised or the id is empty. */
    public static void sdkBuriedPoint(String id, String msg) {
        ZTBuriedPoint.sdkBuriedPoint(id, msg);
    }
}
