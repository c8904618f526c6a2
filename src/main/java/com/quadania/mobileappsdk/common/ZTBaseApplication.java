/*
 * Serves as the app's Application subclass and does two jobs. On start it publishes itself as a
 * static instance and hands itself to the data SDK, so lifecycle callbacks get registered. It also
 * keeps its own list of activities: callers add and remove them, and clearActivity finishes every
 * one still listed and empties the list.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;

import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class: keeps the stack of SDK activities so they can be closed together.
 */
public class ZTBaseApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static ZTBaseApplication instance;
    private final List<Activity> activityList = new ArrayList<Activity>();

    public static ZTBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // instance is assigned first, so code reached from these two calls can already use
        // getInstance.
        IGADCBase.getInstance().onApplicationCreate(this);
        com.quadania.mobileappsdk.datasdk.api.GADCSDKApi.instance(this).hookApplicationCallbacks(this);
    }

    public void addActivity(Activity activity) {
        // Null and duplicates are ignored, so each activity is listed at most once however often
        // it is added.
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every activity on the stack and empties it.
     */
    public void clearActivity() {
        // The loop runs over a copy, so a removeActivity call made while activities are being
        // finished cannot disturb it; activities already finishing are skipped rather than
        // finished twice.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
