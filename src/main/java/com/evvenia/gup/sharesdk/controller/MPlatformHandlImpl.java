/*
 * Holds the platform settings and the platform objects. loadConfig reads the asset
 * mars_share_sdk.xml into a static map once, keyed by element name. Each instance keeps its own
 * list of platform objects from MPlatformReflect.getAfterSortList. The list is built lazily by
 * getMPlatform and getMPlatformArray when it is empty, so a lookup made after initSdk still works
 * even if the first start came too early. stopThread clears each platform's callback and empties
 * the list, so the next lookup builds it again.
 */
package com.evvenia.gup.sharesdk.controller;

import android.content.Context;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the platforms configured in the asset mars_share_sdk.xml: one element per platform,
 * named like the platform class, its attributes (MAppID, SortId, ...) as the platform's data.
 */
public class MPlatformHandlImpl {
    private static final String TAG = "MPlatformHandlImpl";
    /** Element name → its attributes. */
    public static HashMap<String, HashMap<String, String>> platformConfig = new HashMap<String, HashMap<String, String>>();
    /**
     * Empty until startThread runs or a lookup triggers it.
     */
    private ArrayList<MPlatform> platforms = new ArrayList<MPlatform>();

    /** Reads mars_share_sdk.xml into platformConfig; a missing or bad file leaves it empty. */
    public static synchronized void loadConfig(Context context) {
        // A non-empty map means the file was already read, so repeated initSdk calls do not parse
        // it again. A failed or empty read leaves the map empty, so the next call tries again.
        if (context == null || !platformConfig.isEmpty()) {
            return;
        }
        try {
            InputStream in = context.getAssets().open("mars_share_sdk.xml");
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(in, null);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Depth 1 is the root element; each child is one platform.
                    if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                        HashMap<String, String> attrs = new HashMap<String, String>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            // Attributes become the platform's data; if two elements share a name,
                            // the later one replaces the earlier.
                            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        platformConfig.put(parser.getName(), attrs);
                    }
                    eventType = parser.next();
                }
            } finally {
                // Closes the stream even when parsing fails.
                in.close();
            }
        } catch (Exception e) {
            // Entries stored before a parse error stay in the map, and the map is then not read
            // again.
            GiantSDKLog.getInstance().i(TAG, "loadConfig failed " + e.getMessage());
        }
    }

    /** Creates the configured platforms that are in this build (MShareSDK.initSdk loads the config). */
    public void startThread() {
        // Replaces the list; platforms absent from the config or from this build are not in it.
        platforms = MPlatformReflect.getAfterSortList();
    }

    private void ensureStarted() {
        // With nothing configured the list stays empty, so every lookup calls startThread again.
        if (platforms.isEmpty()) {
            // The first start may have run before initSdk set the context.
            startThread();
        }
    }

    public void stopThread() {
        for (MPlatform platform : platforms) {
            // Drops each platform's callback so that late results are ignored.
            platform.onDestroy();
        }
        // Replaced with a new empty list, so the next lookup starts the platforms again.
        platforms = new ArrayList<MPlatform>();
    }

    public MPlatform getMPlatform(String name) {
        ensureStarted();
        for (MPlatform platform : platforms) {
            // Exact, case-sensitive name match; the first match in sort order wins.
            if (platform.getPlatformName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public static String loadLocalHashData(String name, String field) {
        HashMap<String, String> attrs = platformConfig.get(name);
        // Null for an unknown platform as well as for an unknown field.
        return attrs == null ? null : attrs.get(field);
    }

    public MPlatform[] getMPlatformArray() {
        ensureStarted();
        // Returns a new array, so changes to it do not affect the list.
        return platforms.toArray(new MPlatform[0]);
    }
}
