// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib). The real SDK sends
// events only to its own servers; this one records the logged events so tests can read them.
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
    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    /**
     * Does nothing here, while AppsFlyer's start begins tracking and sends the launch event.
     */
    public void start(Context context) {
    }

    public void waitForCustomerUserId(boolean wait) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCustomerUserId(String id) {
    }

    /**
     * Made once per process and never stored, while AppsFlyer keeps its UID across launches.
     */
    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName,
                eventValues == null ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues)));
    }
}
