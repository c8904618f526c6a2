/*
 * Singleton entry to the configured third-party platforms. initSdk stores the context and loads
 * the platform config once. doLogin finds a platform by name and doShare by id, both through
 * MPlatformReflect. The platform found is kept as the current platform before its call starts, so
 * callbacks can reach it through getmPlatform. When no platform matches, the callback's onError
 * runs at once and the current platform stays unchanged.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Context;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformHandlImpl;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * Entry to the third-party platforms listed in the asset mars_share_sdk.xml.
 */
public class MShareSDK {
    private static final String TAG = "MShareSDK";
    private static MShareSDK instance;
    private Context mContext;
    private MPlatform mPlatform;

    public static synchronized MShareSDK getInstance() {
        if (instance == null) {
            instance = new MShareSDK();
        }
        return instance;
    }

    /**
     * Must run before any login or share so that the platform config is loaded; later calls
     * replace the context, but the config is read only once.
     */
    public static void initSdk(Context context) {
        getInstance().mContext = context;
        MPlatformHandlImpl.loadConfig(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The platform of the last login or share.
     */
    public MPlatform getmPlatform() {
        return mPlatform;
    }

    /**
     * Starts the login of the named platform; a platform that is not in this build is reported
     * through onError.
     */
    public void doLogin(Activity activity, String platformName, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, "doLogin " + platformName);
        MPlatform platform = MPlatformReflect.getMPlatform(platformName);
        if (platform == null) {
            // Login has no platform to take an action id from, so it reports -1.
            notifyMissing(callback, -1, platformName);
            return;
        }
        // Set only when a platform is found, so after a miss getmPlatform still returns the
        // platform of the earlier call.
        mPlatform = platform;
        platform.doLogin(activity, callback);
    }

    /**
     * Shares through the platform with that platform id; one that is not in this build is
     * reported through onError.
     */
    public void doShare(Activity activity, int platformId, GAShareParams params, int shareId, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, "doShare " + platformId);
        MPlatform platform = null;
        // Takes the first platform whose id matches.
        for (MPlatform p : MPlatformReflect.getPlatformList()) {
            if (p.getPlatformId() == platformId) {
                platform = p;
                break;
            }
        }
        if (platform == null) {
            // The share id stands in for the action id, so the caller can match the error to its
            // share.
            notifyMissing(callback, shareId, "platform " + platformId);
            return;
        }
        mPlatform = platform;
        platform.doShare(activity, params, shareId, callback);
    }

    private void notifyMissing(MShareSDKCallback callback, int actionId, String name) {
        // An exception thrown by the callback is logged and does not reach the caller of doLogin
        // or doShare.
        try {
            // Callers release getmPlatform() in their callback, which may still be null here.
            callback.onError(actionId, name + " is not available");
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, "onError exception " + e.getMessage());
        }
    }
}
