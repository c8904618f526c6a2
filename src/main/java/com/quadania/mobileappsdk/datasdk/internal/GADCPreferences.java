/*
 * Persists the data SDK's string values in one private SharedPreferences file and reads settings
 * from the core SDK by reflection. Each stored getter returns an empty string, not null, for a key
 * never saved. Writes go through apply, so they reach disk asynchronously while later reads in the
 * process see them at once. setting tries the core SDK's user info first and falls back to the map
 * that IGADCBase fills from the settings asset, so that asset must already be loaded for the
 * fallback to yield anything.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

/**
 * Stored values of the data SDK, and the settings it reads from the core SDK.
 */
public final class GADCPreferences {

    private static final String NAME = "gadc_preferences";

    private GADCPreferences() {
    }

    private static SharedPreferences sp(Context context) {
        // Opened on each call; the platform keeps one instance per name, so repeated calls share
        // it.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void saveAppId(Context context, String appId) {
        save(context, "app_id", appId);
    }

    public static void saveAdId(Context context, String adId) {
        save(context, "ad_id", adId);
    }

    public static String getAdId(Context context) {
        return get(context, "ad_id");
    }

    public static void saveChannelId(Context context, String channelId) {
        save(context, "channel_id", channelId);
    }

    public static String getChannelId(Context context) {
        return get(context, "channel_id");
    }

    /** {"appsflyerid":...,"customeruid":...} saved by GADCAF. */
    public static void saveChannelJson(Context context, String json) {
        save(context, "channel_json", json);
    }

    public static String getChannelJson(Context context) {
        return get(context, "channel_json");
    }

    public static void savePage(Context context, String page) {
        save(context, "page", page);
    }

    public static String getPage(Context context) {
        return get(context, "page");
    }

    public static void saveAppUnid(Context context, String unid) {
        save(context, "app_unid", unid);
    }

    public static String getAppUnid(Context context) {
        return get(context, "app_unid");
    }

    public static boolean isFirstLoginDone(Context context) {
        // Reads false until saveFirstLoginDone has run once; nothing here resets it.
        return sp(context).getBoolean("first_login_done", false);
    }

    public static void saveFirstLoginDone(Context context) {
        sp(context).edit().putBoolean("first_login_done", true).apply();
    }

    /** Setting config.data.upload_switch: "1" lets overseas builds report data. */
    public static String getDataUploadSwitch() {
        return setting("config.data.upload_switch");
    }

    /** The core SDK's overseas flag (ZTGiantTools.isOverseas), looked up by name. */
    public static boolean isOverseas() {
        try {
            Class<?> tools = Class.forName("com.quadania.mobileappsdk.common.ZTGiantTools");
            // The cast unboxes the result. Failing to find or call the method becomes a
            // RuntimeException, so callers without the core SDK must catch it.
            return (Boolean) tools.getMethod("isOverseas").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A setting from the core SDK's user info (IZTLibBase.getUserInfo().get(key)), looked up by
     * name so the data SDK works without it; otherwise the value read by IGADCBase from the
     * settings asset.
     */
    public static String setting(String key) {
        String value = null;
        try {
            Class<?> base = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Object info = base.getMethod("getUserInfo").invoke(null);
            Object v = info.getClass().getMethod("get", String.class).invoke(info, key);
            // A present but null entry falls through to the asset value, just like a missing one.
            value = v == null ? null : String.valueOf(v);
        } catch (Throwable e) {
            // core SDK absent: fall back to the asset values
        }
        // Empty or missing core values take the asset's value; if neither source has the key, the
        // result is null, not empty.
        if (TextUtils.isEmpty(value)) value = IGADCBase.mInstanceConfigInfo.get(key);
        return value;
    }
}
