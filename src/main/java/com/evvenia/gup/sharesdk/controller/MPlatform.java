/*
 * Base of the third-party platforms. Subclasses do the actual login and share, and report the
 * outcome through sendSuccessMsg, sendCancelMsg or sendErrorMsg. These pass actionType to the
 * callback set by setMarsCallback, and do nothing when no callback is set. Settings come from the
 * platform's entry in mars_share_sdk.xml, looked up through MPlatformHandlImpl by getPlatformName.
 * onDestroy drops the callback, so later results are silently ignored.
 */
package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Intent;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * Base of the third-party platforms. A platform reports its login or share through the callback
 * set by setMarsCallback, with actionType as the action id.
 */
public abstract class MPlatform {
    /** Action id reported with every result; GAShareType maps it to the login type. */
    public int actionType;
    /** 1 for a login, 2 for a share. */
    public int mCallbackType;
    /**
     * Null until setMarsCallback runs and again after onDestroy; every send method checks it
     * first.
     */
    protected MShareSDKCallback mMarsCallback;

    public abstract String getPlatformName();

    public abstract void handleResult(int requestCode, int resultCode, Intent data);

    public abstract void loginInner(Activity activity);

    public abstract void logout();

    public abstract void userInner(Object obj);

    public abstract void shareInner(Activity activity, GAShareParams params, int type);

    public abstract void doShare(Activity activity, GAShareParams params, int actionType, MShareSDKCallback callback);

    public abstract int getPlatformId();

    public abstract void doLogin(Activity activity, MShareSDKCallback callback);

    public abstract String getVersion();

    public abstract MPlatform getPlatformType();

    public void setMarsCallback(MShareSDKCallback callback) {
        mMarsCallback = callback;
    }

    /** A value of this platform's entry in mars_share_sdk.xml, null when absent. */
    public String getMarsPlatform(String key) {
        // getPlatformName must match the element name in the config file exactly, or every lookup
        // returns null.
        return MPlatformHandlImpl.loadLocalHashData(getPlatformName(), key);
    }

    /** SortId of this platform's entry in mars_share_sdk.xml, 0 when absent. */
    public int getSortId() {
        try {
            // A missing or non-numeric value, such as null or "abc", makes parseInt throw, so 0 is
            // returned.
            return Integer.parseInt(getMarsPlatform("SortId"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void sendSuccessMsg(String response) {
        // Copying the field into a local means a concurrent onDestroy cannot make it null between
        // the check and the call.
        MShareSDKCallback callback = mMarsCallback;
        if (callback != null) {
            callback.onSuccess(actionType, response);
        }
    }

    public void sendCancelMsg() {
        MShareSDKCallback callback = mMarsCallback;
        if (callback != null) {
            callback.onCancel(actionType, "cancel");
        }
    }

    public void sendErrorMsg(int errorCode) {
        MShareSDKCallback callback = mMarsCallback;
        if (callback != null) {
            // Only the code reaches the callback, as "error 3" for code 3.
            callback.onError(actionType, "error " + errorCode);
        }
    }

    /** Releases the callback of the finished login or share. */
    public void onDestroy() {
        mMarsCallback = null;
    }
}
