/*
 * Assembles the key-value maps that go into an event's base data. The simple map combines ids
 * stored in GADCPreferences, the player fields currently held on GADCSDKApi, the time and the
 * app's package and version. The full map adds OS, hardware, screen, locale and time-zone fields
 * to it. Two more maps give the installed non-system package names as one JSON string, and the
 * data SDK module details. All of them read through one shared instance that keeps the application
 * context.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the base_data of an event: identity and app fields (simple), plus device fields (all).
 */
public final class GADCWrappedData {

    /**
     * One shared instance; the context passed on later calls is ignored once it exists.
     */
    private static GADCWrappedData wrappedData;

    private final Context context;

    private GADCWrappedData(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GADCWrappedData instance(Context context) {
        if (wrappedData == null) wrappedData = new GADCWrappedData(context);
        return wrappedData;
    }

    /** Identity (app id, ad and channel ids, the player fields last reported) and app fields. */
    public Map<String, Object> buildSimpleData() {
        // Player fields such as openid and level are read from GADCSDKApi at call time, so each
        // event carries the values last set there, and unset ones become "".
        GADCSDKApi api = GADCSDKApi.instance(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appid", str(api.appId));
        map.put("adid", GADCPreferences.getAdId(context));
        map.put("channelid", GADCPreferences.getChannelId(context));
        map.put("unid", GADCAppUnid.handleStorageAppUnid(context));
        map.put("openid", str(api.openid));
        map.put("account", str(api.account));
        map.put("charid", str(api.charid));
        map.put("zoneid", str(api.zoneid));
        map.put("openidtype", str(api.openidtype));
        map.put("SysLanguage", str(api.SysLanguage));
        map.put("level", str(api.level));
        map.put("page", GADCPreferences.getPage(context));
        // Milliseconds since the epoch, taken when the map is built, not when the event is sent.
        map.put("time", System.currentTimeMillis());
        map.put("sdk_version", api.sdkVersion());
        map.put("package_name", context.getPackageName());
        // getPackageInfo throws NameNotFoundException if the package cannot be found; app_version
        // is then "" and app_version_code is left out.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("app_version", str(info.versionName));
            map.put("app_version_code", info.versionCode);
        } catch (Exception e) {
            map.put("app_version", "");
        }
        return map;
    }

    /** The simple data plus device fields. */
    public Map<String, Object> buildAllData() {
        // Every simple key is also present here, and the device keys are added on top, so the full
        // map is a superset.
        Map<String, Object> map = buildSimpleData();
        map.put("os", "android");
        map.put("os_version", str(Build.VERSION.RELEASE));
        map.put("sdk_int", Build.VERSION.SDK_INT);
        map.put("brand", str(Build.BRAND));
        map.put("manufacturer", str(Build.MANUFACTURER));
        map.put("model", str(Build.MODEL));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width times height in pixels as currently reported, for example 1080x2340; it changes
        // with orientation.
        map.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        map.put("language", Locale.getDefault().toString());
        map.put("timezone", TimeZone.getDefault().getID());
        return map;
    }

    /** app_list: package names of the installed apps that are not system apps. */
    public Map<String, Object> appInstalledData() {
        JSONArray list = new JSONArray();
        try {
            // On newer Android versions this list depends on the package visibility the app
            // declares, so it may hold fewer apps than are installed.
            for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
                // Apps flagged FLAG_SYSTEM are skipped, while entries with no applicationInfo are
                // kept.
                if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                list.put(p.packageName);
            }
        } catch (Exception e) {
            // no list
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // The array is stored as a JSON string, for example ["com.a","com.b"], or "[]" if the
        // lookup failed.
        map.put("app_list", list.toString());
        return map;
    }

    /** The data SDK modules: version, whether the AppsFlyer module is present, its ids. */
    public Map<String, Object> buildSdkModuleData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dc_sdk_version", GADCSDKApi.instance(context).sdkVersion());
        // "1" when the registered IGADCBase instance is a subclass and "0" when it is the base
        // class itself.
        boolean af = IGADCBase.getInstance().getClass() != IGADCBase.class;
        map.put("af_module", af ? "1" : "0");
        map.put("channel_json", GADCPreferences.getChannelJson(context));
        return map;
    }

    /**
     * Turns null into "" so no map value built here from a string field is null.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }
}
