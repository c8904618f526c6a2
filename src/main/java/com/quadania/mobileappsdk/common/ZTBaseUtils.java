/*
 * Stores the player's open id as the push alias in the SDK preferences and reads it back. Binding
 * needs the context held by IZTLibBase, so it must be called after that base object exists.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.util.Log;

/**
 * Push binding: the account's open id is kept as the push alias for the push service.
 */
public class ZTBaseUtils {
    private static final String TAG = "ZTBaseUtils";

    public static void bindAccount(String openId) {
        // Without an IZTLibBase instance or context there is nowhere to store the alias, so the
        // call logs an error and returns.
        Context context = IZTLibBase.getInstance() == null ? null : IZTLibBase.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "bindAccount: no context");
            return;
        }
        // A null open id is stored as "", so getBindAccount then returns "", the same as when
        // nothing was ever bound.
        ZTSharedPrefs.putPair(context, ZTConsts.SharePreferenceParams.PUSH_ALIAS, openId == null ? "" : openId);
        Log.i(TAG, "bindAccount alias = " + openId);
    }

    public static String getBindAccount(Context context) {
        return ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.PUSH_ALIAS);
    }
}
