/*
 * A static bridge that creates the SDK instance for the host activity and forwards that activity's
 * lifecycle events to it. init must run first: it stores the activity and creates both the SDK
 * instance and the main-looper Handler that runOnMainThread relies on. Each forwarding method
 * catches and prints any exception, so an SDK failure does not propagate into the host's lifecycle
 * callback.
 */
package com.galbevel.sdk.ue4.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;

public class GiantUE4SDKWrapper {
    private static final String TAG = GiantUE4SDKWrapper.class.getSimpleName();
    /**
     * Set by init and used only to run work when the caller is already on the main thread.
     */
    static Activity gActivity = null;
    protected static Handler gMainThreadHandler = null;

    static public void init(Activity activity) {
        Log.d(TAG, "init");
        gActivity = activity;
        IZTLibBase.newInstance(activity);

        // The Handler is created once, and later init calls reuse it even if the activity changes.
        if (gMainThreadHandler == null) {
            gMainThreadHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Destroys the current SDK instance and then deletes it; gActivity and the Handler are left in
     * place.
     */
    public static void onDestroy() {
        try {
            IZTLibBase.getInstance().destroyQuadaNia();
            IZTLibBase.delInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {
        try {
            IZTLibBase.getInstance().onPauseQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop() {
        try {
            IZTLibBase.getInstance().onStopQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
        try {
            IZTLibBase.getInstance().onResumeQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart() {
        try {
            IZTLibBase.getInstance().onStartQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart() {
        try {
            IZTLibBase.getInstance().onRestartQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        try {
            IZTLibBase.getInstance().onConfigurationChangedQuadaNia(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(Intent intent) {
        try {
            IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        try {
            IZTLibBase.getInstance().onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread, Activity.runOnUiThread runs the task at once; from any other thread, the
     * task is queued on the main looper. If init never ran, gActivity or the Handler is null and
     * the task is silently dropped.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(gActivity!=null){
                gActivity.runOnUiThread(runnable);
                Log.i(TAG, "runOnMainThread");
            }
        } else {
            if (gMainThreadHandler != null) {
                Log.i(TAG, "gMainThreadHandlerS");
                gMainThreadHandler.post(runnable);
            }
        }
    }
}
