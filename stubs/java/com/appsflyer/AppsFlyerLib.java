// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib). The real SDK sends
// events only to its own servers; this one records what is set and logged so tests can read it.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    /** One logged event: its name and values. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Events passed to logEvent, in order. */
    public final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public boolean started;
    public boolean waitForCustomerUserId;
    public boolean collectIMEI = true;
    public boolean collectAndroidID = true;
    public String customerUserId;
    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName,
                eventValues == null ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues)));
    }
}
