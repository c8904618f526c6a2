/*
 * Contains the data SDK's lifecycle and event glue. A single registration of activity lifecycle
 * callbacks forwards create, resume and pause to the registered IGADCBase. It also counts started
 * activities, and when the count falls to zero it queues zipping and uploading of the stored event
 * files. The event helpers send the SDK start and installed-app-list events through GADCSDKApi.
 * Login and pay results are forwarded to IGADCBase, and a preference flag adds a first-login event
 * exactly once per install.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadPool;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.util.Map;

/**
 * Helpers GADCSDKApi calls around the app lifecycle and around the login (1010) and SDK pay
 * (pt_2007) events.
 */
public final class CompatibleApplicationHandles {

    /** Event id of the SDK start event. "pt." events are not forwarded to AppsFlyer. */
    public static final String EVENT_INIT = "pt.1001";
    /** Event id of the installed-app list sent with each login. */
    public static final String EVENT_APP_LIST = "pt.1010";

    /**
     * Counts activities between onStart and onStop; when it returns to zero the app has no visible
     * activity.
     */
    private static int startedActivities = 0;
    /**
     * Ensures the callbacks are registered at most once per process, however many times the hook
     * is called.
     */
    private static boolean hooked = false;

    private CompatibleApplicationHandles() {
    }

    /**
     * When the app is deactivated (its last activity stopped) the stored event files are zipped
     * and uploaded.
     */
    public static void onActivityStop(final Activity activity, boolean isDeactivate) {
        GADCLog.i("onActivityStop deactivate:" + isDeactivate);
        // Only the application context is captured by the task, so the queued work does not keep
        // the stopped activity alive.
        final Context context = activity.getApplicationContext();
        // The upload is queued on the executor instead of running inside the lifecycle callback,
        // which returns without waiting for file or network work.
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GADCFile.traverseToZipAndUpload(context);
            }
        });
    }

    /**
     * Forwards activity create/resume/pause to the registered IGADCBase and calls onActivityStop
     * when the last started activity stops. Registered once.
     */
    public static synchronized void hookApplicationLifecycleCallbacks(Context context) {
        // A non-Application context returns without setting hooked, so a later call that passes
        // the Application still registers the callbacks.
        if (hooked || !(context instanceof Application)) return;
        hooked = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                IGADCBase.getInstance().onCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                IGADCBase.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                IGADCBase.getInstance().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going below zero when an activity stops that was
                // started before the callbacks were registered.
                if (startedActivities > 0) startedActivities--;
                // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only the last
                // stop triggers an upload.
                if (startedActivities == 0) onActivityStop(activity, true);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Reports the SDK start with full base data. */
    public static void initEvent(Context context) {
        // No write policy is given and base data collection is on, so this event carries the full
        // base data.
        GADCSDKApi.instance(context).event(EVENT_INIT, "", null, true);
    }

    /** Sends the installed-app list alongside a login (1010) event. */
    public static void installedAppListEvent(Context context, String jsonData) {
        GADCSDKApi.instance(context).installedAppListEvent(EVENT_APP_LIST, jsonData, null, true);
    }

    /**
     * A login (1010) is forwarded to the registered IGADCBase; the first login on this device is
     * also forwarded as pt_1010 (registration).
     */
    public static void beforeLoginEvent(Context context, String jsonData, Map<String, Object> baseData) {
        // The flag is saved before forwarding, so only the first login after install also sends
        // pt_1010; every login, the first included, sends 1010.
        if (!GADCPreferences.isFirstLoginDone(context)) {
            GADCPreferences.saveFirstLoginDone(context);
            IGADCBase.getInstance().onGAEvent("pt_1010", jsonData);
        }
        IGADCBase.getInstance().onGAEvent("1010", jsonData);
    }

    /**
     * The SDK's own pay result (pt_2007) is forwarded to the registered IGADCBase as a 2007
     * purchase event only; it is not stored or uploaded.
     */
    public static void beforePayEvent(Context context, String jsonData, Map<String, Object> baseData) {
        IGADCBase.getInstance().onGAEvent("2007", jsonData);
    }
}
