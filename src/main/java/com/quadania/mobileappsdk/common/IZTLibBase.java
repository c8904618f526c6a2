/*
 * Base SDK class that holds the shared state and defines the hooks that a subclass named in the
 * settings overrides. newInstance loads the settings asset into the static UserInfo map and
 * creates the subclass once by reflection. initQuadaNia must then run to store the listener and
 * game id, which sendMessage, convertPayParams and roleEvent read later. Account, pay and
 * lifecycle calls from the game go into overridable hooks that do nothing here. Results flow back
 * through sendMessage, which tracks the login flag and delivers on the main thread.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The core SDK the facade calls. newInstance creates the adapter the settings name (config.adapter,
 * by default com.evvenia.gup.ZTLibGiant), which overrides the hooks it needs. Messages reach the
 * game through the listener given at initQuadaNia, always on the main thread.
 */
public class IZTLibBase {
    protected static final String TAG = "IZTLibBase";

    /**
     * Set by newInstance and cleared by delInstance. getInstance returns null before the first
     * newInstance call.
     */
    private static IZTLibBase sInstance;
    /**
     * Static and created eagerly, so settings and run-time values survive delInstance, and a new
     * adapter sees what the old one stored.
     */
    private static final UserInfo sUserInfo = new UserInfo();

    protected Activity mActivity;
    protected IZTListener mListener;
    private boolean mLandscape;
    private boolean mDebugMode;
    /**
     * volatile because sendMessage may change it on a background thread while isLogined reads it
     * on another.
     */
    private volatile boolean mLogined;
    private String mZoneId;
    private ZTPayInfo mPayInfo;
    /**
     * Holds the real-name notice owned by this instance; showActiveView checks it so it does not
     * stack a second dialog.
     */
    private AlertDialog mActiveDialog;

    /**
     * The settings and the values the SDK learns at run time (game_id, token, accid, ...).
     */
    public static class UserInfo {
        /**
         * Plain HashMap guarded by the synchronized accessors. A missing key reads as null.
         */
        private final Map<String, String> values = new HashMap<String, String>();

        public synchronized String get(String key) {
            return values.get(key);
        }

        public synchronized void set(String key, String value) {
            values.put(key, value);
        }
    }

    public static UserInfo getUserInfo() {
        return sUserInfo;
    }

    /**
     * Creates the adapter named by the settings, once; a later call only takes the new activity.
     */
    public static IZTLibBase newInstance(Activity activity) {
        // Only the first call reads the settings and picks the adapter class; later calls go
        // straight to the activity update below.
        if (sInstance == null) {
            loadConfig(activity);
            String adapter = sUserInfo.get(ZTConsts.CONFIG_ADAPTER);
            if (TextUtils.isEmpty(adapter)) {
                adapter = ZTConsts.DEFAULT_ADAPTER;
            }
            try {
                // Needs a public no-argument constructor. A named class that is not an IZTLibBase
                // fails the cast, and the catch below handles it.
                sInstance = (IZTLibBase) Class.forName(adapter).newInstance();
            } catch (Throwable e) {
                Log.e(TAG, "newInstance: cannot create adapter " + adapter + " : " + e);
                // Falls back to the do-nothing base so callers never get null, though every hook
                // is then empty.
                sInstance = new IZTLibBase();
            }
        }
        // Runs on every call, so the latest activity replaces the earlier one used for dialogs,
        // data reporting and intents.
        sInstance.mActivity = activity;
        return sInstance;
    }

    public static IZTLibBase getInstance() {
        return sInstance;
    }

    public static void delInstance() {
        // Only drops the reference; sUserInfo keeps its values. The next newInstance reloads the
        // settings and creates a fresh adapter.
        sInstance = null;
    }

    /**
     * Reads the settings asset into getUserInfo(); file values replace earlier ones.
     */
    protected static void loadConfig(Context context) {
        if (context == null) return;
        InputStream in = null;
        try {
            in = context.getAssets().open(ZTConsts.CONFIG_FILE);
            Properties properties = new Properties();
            // Reads the asset as UTF-8 rather than the ISO-8859-1 that
            // Properties.load(InputStream) uses, so non-Latin values come through intact.
            properties.load(new InputStreamReader(in, "UTF-8"));
            for (String key : properties.stringPropertyNames()) {
                // Values are trimmed, and they overwrite any run-time value under the same key. A
                // missing asset is only logged.
                sUserInfo.set(key, properties.getProperty(key).trim());
            }
        } catch (Exception e) {
            Log.e(TAG, "loadConfig: " + e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- init

    /**
     * Reads the settings, keeps the listener, starts data reporting, then lets the adapter start
     * its part (initEVVENIAChannelBack). The third argument is the game's landscape flag.
     */
    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        // Loads the settings again before setting the two values below, so the game_id and
        // app_name passed here win over the same keys in the asset.
        loadConfig(mActivity);
        sUserInfo.set("game_id", gameId);
        sUserInfo.set("app_name", appName);
        mLandscape = isLandscape;
        mListener = listener;
        // A failure in data reporting is logged and swallowed, so the adapter's own init below
        // still runs.
        try {
            GADCSDKApi api = GADCSDKApi.instance(mActivity);
            api.registerSDK(gameId);
            api.startTracking(gameId);
            IGADCBase.getInstance().onCreate(mActivity);
        } catch (Throwable e) {
            Log.e(TAG, "initQuadaNia: data sdk " + e);
        }
        // Called last, so the adapter can already read game_id and reach mListener when it sends
        // messages.
        initEVVENIAChannelBack(gameId, appName, isLandscape);
    }

    public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandscape) {
    }

    // ---------------------------------------------------------------- messages

    /**
     * Hands the message to the listener on the main thread. A successful login (1 or 25) marks the
     * user logged in; logout (4) and account switch (8) clear it.
     */
    public void sendMessage(final int what, final ZTMessage message) {
        // A null message becomes an empty one, so the login check and delivery never dereference
        // null.
        final ZTMessage msg = message == null ? new ZTMessage() : message;
        // The flag changes on the calling thread before delivery, so isLogined is already updated
        // when the listener runs, even when delivery is posted.
        if ((what == ZTConsts.Message.LOGIN || what == ZTConsts.Message.SCAN_CODE_LOGIN) && msg.errcode == 0) {
            mLogined = true;
        } else if (what == ZTConsts.Message.LOGOUT || what == ZTConsts.Message.SWITCH_ACCOUNT) {
            mLogined = false;
        }
        Log.i(TAG, "sendMessage what = " + what + ", " + msg);
        // mListener is read when the runnable runs, not when the message was sent, so a listener
        // set in between still receives the message.
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    Log.e(TAG, "sendMessage: no listener, message " + what + " dropped");
                    return;
                }
                mListener.onFinished(what, msg.errcode, msg.getJson_obj());
            }
        };
        // On the main thread the listener runs inline, before sendMessage returns. From other
        // threads the message is queued and delivered in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    // ---------------------------------------------------------------- state

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean isLandscape() {
        return mLandscape;
    }

    public boolean isLogined() {
        return mLogined;
    }

    public boolean getDebugMode() {
        return mDebugMode;
    }

    public void enableDebugMode() {
        mDebugMode = true;
        GiantSDKLog.getInstance().setDebug(true);
    }

    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
    }

    /**
     * Stores the language (evvenia_base_Language) and sets it on the resources' configuration.
     * "en", "zh", "zh_TW" or "zh-TW"; empty does nothing.
     */
    public void setLocalLanguage(String language) {
        // Needs both a language and an activity, because the preference and both resource objects
        // come from mActivity.
        if (TextUtils.isEmpty(language) || mActivity == null) return;
        ZTSharedPrefs.putPair(mActivity, ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE, language);
        // Splits on hyphen or underscore. "zh_TW" gives Locale("zh","TW") and "en" gives
        // Locale("en"); any part past the second is ignored.
        String[] parts = language.split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        // Updates both the activity's and the application's resources, since each holds its own
        // configuration.
        applyLocale(mActivity.getResources(), locale);
        applyLocale(mActivity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- queries (the adapter overrides)

    public int getPlatform() {
        return 0;
    }

    public String getAdapter() {
        return "";
    }

    public String getChannelSDKVersion() {
        return "";
    }

    public boolean isHasCenterQuadaNia() {
        return false;
    }

    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    public boolean isHasQuitDialog() {
        return false;
    }

    public boolean isHasOfflineLogin() {
        return false;
    }

    public boolean isHasRealNameAuth() {
        return false;
    }

    public GiantUserInfo getLoginUserInfo() {
        return new GiantUserInfo();
    }

    public String getGaAccountList() {
        return "";
    }

    // ---------------------------------------------------------------- account hooks (the adapter overrides)

    public void loginQuadaNia(String gameId, String other, boolean isAutoLogin) {
    }

    public void scanCodeLogin() {
    }

    public void login(int type, Map<String, String> map) {
    }

    public void sendMobileCode(String mobile, Map<String, String> parameters) {
    }

    public void switchAccountQuadaNia() {
    }

    public void logoutQuadania() {
        // The base logout only clears the flag. No message reaches the game unless an override
        // sends one.
        mLogined = false;
    }

    public void offlineLogin() {
    }

    public void quitQuadaNia() {
    }

    public void enterCenterQuadaNia() {
    }

    public void toolBarQuadaNia() {
    }

    public void hideToolBar() {
    }

    public void realNameAuth() {
    }

    /**
     * A login through login(type, map); the type is the map's "type" (0 when absent).
     */
    public void funLogin(Map<String, String> map) {
        // Stays 0 for a null map, a missing or empty type, or a value that is not an integer.
        // login still runs in every case.
        int type = 0;
        try {
            if (map != null && !TextUtils.isEmpty(map.get("type"))) {
                type = Integer.parseInt(map.get("type"));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "funLogin: bad type " + map.get("type"));
        }
        login(type, map);
    }

    // ---------------------------------------------------------------- pay

    public boolean payQuadaNia(ZTPayInfo payInfo) {
        // The info is stored first and then filled in place, so getPayInfo returns the same
        // object, defaults applied, by the time postPayQuadaNia runs.
        setPayInfo(payInfo);
        convertPayParams(payInfo);
        postPayQuadaNia();
        return true;
    }

    public void payOrderQuadaNia(ZTPayInfo payInfo) {
        payQuadaNia(payInfo);
    }

    protected void postPayQuadaNia() {
    }

    public void setPayInfo(ZTPayInfo payInfo) {
        mPayInfo = payInfo;
    }

    public ZTPayInfo getPayInfo() {
        return mPayInfo;
    }

    /**
     * Fills the pay info's game id and zone id from the SDK when the game left them empty.
     */
    public void convertPayParams(ZTPayInfo payInfo) {
        if (payInfo == null) return;
        if (TextUtils.isEmpty(payInfo.getGameId())) {
            // "Empty" covers both null and "". The stored game_id fills it, and that is itself
            // null before initQuadaNia has run.
            payInfo.setGameId(sUserInfo.get("game_id"));
        }
        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            // Takes the value setZoneId last stored, or null if it was never called.
            payInfo.setZoneId(mZoneId);
        }
    }

    // ---------------------------------------------------------------- functions by name

    /**
     * Calls the adapter's public static function of that name with the map (or without arguments
     * when it takes none). Its boolean answer is returned, true for a void function; false when
     * there is no such function or it fails.
     */
    public boolean callFunction(String name, Map<String, String> map) {
        if (TextUtils.isEmpty(name)) return false;
        Method method = null;
        boolean withMap = true;
        try {
            // getMethod sees only public methods, inherited ones included. The Map form is tried
            // first, so a function with both forms always gets the map.
            method = getClass().getMethod(name, Map.class);
        } catch (NoSuchMethodException e) {
            try {
                method = getClass().getMethod(name);
                withMap = false;
            } catch (NoSuchMethodException e2) {
                Log.e(TAG, "callFunction: no function " + name);
                return false;
            }
        }
        // A public instance method of that name is refused rather than called on this object.
        if (!Modifier.isStatic(method.getModifiers())) {
            Log.e(TAG, "callFunction: " + name + " is not a static function");
            return false;
        }
        try {
            // A null map is replaced by an empty HashMap, so the function never receives null.
            Object result = withMap ? method.invoke(null, map == null ? new HashMap<String, String>() : map)
                    : method.invoke(null);
            // Only a non-null Boolean is unboxed. Any other return, including the null from a void
            // function, counts as success.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "callFunction: " + name + " failed: " + e);
            return false;
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public void onResumeQuadaNia() {
        IGADCBase.getInstance().onResume(mActivity);
    }

    public void onPauseQuadaNia() {
        IGADCBase.getInstance().onPause(mActivity);
    }

    public void onStartQuadaNia() {
    }

    public void onRestartQuadaNia() {
    }

    public void onStopQuadaNia() {
        try {
            GADCSDKApi.instance(mActivity).logDeactivateApp(mActivity);
        } catch (Throwable e) {
            Log.e(TAG, "onStopQuadaNia: " + e);
        }
    }

    public void destroyQuadaNia() {
        closeActiveView();
    }

    public void onConfigurationChangedQuadaNia(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Results of a third-party platform go to the platform that was last used.
     */
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the platform MShareSDK last held, whatever its request
        // code. Nothing happens when no platform is held.
        sharePlatformResult(requestCode, resultCode, data);
    }

    public void onNewIntentQuadaNia(Intent intent) {
        // A new intent has no codes of its own, so both codes are passed as 0.
        sharePlatformResult(0, 0, intent);
    }

    private void sharePlatformResult(int requestCode, int resultCode, Intent data) {
        try {
            MPlatform platform = MShareSDK.getInstance().getmPlatform();
            if (platform != null) {
                platform.handleResult(requestCode, resultCode, data);
                Log.d("base", "onActivityResultQuadaNia  share_plugin ");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- data reporting

    public void onGAEvent(String gameId, String eventType, String eventDetail, int policy, boolean collectBaseData) {
        // Unlike roleEvent, this has no catch, so an exception from the data SDK reaches the
        // caller.
        GADCSDKApi.instance(mActivity).onGAEvent(gameId, eventType, eventDetail, policy, collectBaseData);
    }

    /**
     * The game's role logged in (event 1010).
     */
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        roleEvent("1010", roleId, roleName, roleLevel, zoneId, zoneName, map);
    }

    /**
     * A role was created (event 1011).
     */
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        roleEvent("1011", roleId, roleName, roleLevel, zoneId, zoneName, map);
    }

    /**
     * A role reached a new level (event 1012).
     */
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> map) {
        // The argument order differs from the other two role calls: level comes after the zone
        // here and is passed in the level slot.
        roleEvent("1012", roleId, roleName, level, zoneId, zoneName, map);
    }

    /**
     * Map entries go in first, so the fixed keys below overwrite them. For example, map
     * {"level":"9"} with level "10" sends "10".
     */
    private void roleEvent(String eventType, String roleId, String roleName, String level, String zoneId, String zoneName, Map<String, Object> map) {
        try {
            JSONObject data = new JSONObject();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
            data.put("charid", roleId);
            data.put("charname", roleName);
            data.put("level", level);
            data.put("zoneid", zoneId);
            data.put("zonename", zoneName);
            // The account values are added only once they are known, so events sent before login
            // carry no openid or account.
            if (!TextUtils.isEmpty(sUserInfo.get("accid"))) data.put("openid", sUserInfo.get("accid"));
            if (!TextUtils.isEmpty(sUserInfo.get("account"))) data.put("account", sUserInfo.get("account"));
            // Sent as a JSON string. A JSONException from a bad value is logged and the event is
            // dropped.
            GADCSDKApi.instance(mActivity).event(eventType, data.toString());
        } catch (Throwable e) {
            Log.e(TAG, "roleEvent " + eventType + ": " + e);
        }
    }

    // ---------------------------------------------------------------- anti-addiction

    /**
     * Without real-name checking (realNameAuth_Close "1") the game gets message 48 with code 0 at
     * once; otherwise the real-name notice is shown.
     */
    public void checkActived(String userId, String channelId, String account) {
        // With no real-name checking, the game gets ACTIVE at once with code 0, and the three ids
        // are echoed in the payload.
        if (!isHasRealNameAuth()) {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("userId", userId);
            message.put("channelId", channelId);
            message.put("account", account);
            sendMessage(ZTConsts.Message.ACTIVE, message);
            return;
        }
        showActiveView();
    }

    /**
     * The real-name notice: "verify" sends 48 (code 0) and opens real-name auth, "later" sends 50,
     * which the game's listener answers with closeActiveView.
     */
    public void showActiveView() {
        // Needs an activity, and refuses to stack a second notice while one is showing. A notice
        // that was dismissed gets replaced.
        if (mActivity == null || (mActiveDialog != null && mActiveDialog.isShowing())) return;
        // The dialog is not cancelable, so back presses and outside taps do nothing. Only the two
        // buttons close it, and AlertDialog dismisses it after either click.
        mActiveDialog = new AlertDialog.Builder(mActivity)
                .setTitle(ResourceUtil.getStringForResName(mActivity, "evvenia_core_active_title"))
                .setMessage(ResourceUtil.getStringForResName(mActivity, "evvenia_core_active_tips"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getStringForResName(mActivity, "evvenia_core_active_verify"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the message from checkActived, this one carries no ids.
                                // The game hears success before real-name auth has started.
                                sendMessage(ZTConsts.Message.ACTIVE, new ZTMessage());
                                realNameAuth();
                            }
                        })
                .setNegativeButton(ResourceUtil.getStringForResName(mActivity, "evvenia_core_active_later"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog has already closed itself on this click.
                                // closeActiveView then only clears the reference and the
                                // anti-addiction notice.
                                sendMessage(ZTConsts.Message.ACTIVE_CLOSE, new ZTMessage());
                            }
                        })
                .create();
        mActiveDialog.show();
    }

    /**
     * Closes the real-name notice and the anti-addiction notice.
     */
    public void closeActiveView() {
        // Always closes the anti-addiction notice, even when no real-name dialog exists.
        GAAntiAddictionApi.getInstance().closeNotice();
        if (mActiveDialog != null) {
            if (mActiveDialog.isShowing()) {
                mActiveDialog.dismiss();
            }
            // Cleared so the next showActiveView builds a fresh dialog on the current activity.
            mActiveDialog = null;
        }
    }

    // ---------------------------------------------------------------- share, push, notification, group, web

    /**
     * Shares through the platform with that id; the result reaches the game as message 32
     * (code 0 success, 1 cancelled, -1 failed or platform not in this build).
     */
    public void share(Activity activity, int channelId, GAShareParams params, int shareId) {
        // Each callback maps to one code on SHARE: 0 for success, -1 for error, 1 for cancel, with
        // the text under "msg" when it is not empty.
        MShareSDK.getInstance().doShare(activity, channelId, params, shareId, new MShareSDKCallback() {
            @Override
            public void onSuccess(int actionId, String response) {
                sendShareMessage(0, response);
            }

            @Override
            public void onError(int actionId, String error) {
                sendShareMessage(-1, error);
            }

            @Override
            public void onCancel(int actionId, String cancel) {
                sendShareMessage(1, cancel);
            }
        });
    }

    /**
     * Lets the player pick one of the platforms in this build, then shares through it.
     */
    public void shareWithUI(final Activity activity, final GAShareParams params, final int shareId) {
        final List<MPlatform> platforms = new ArrayList<MPlatform>();
        try {
            // If reading the platform list fails, the list stays empty, and that is reported as a
            // failed share.
            platforms.addAll(MPlatformReflect.getAfterSortList());
        } catch (Throwable e) {
            Log.e(TAG, "shareWithUI: " + e);
        }
        if (platforms.isEmpty()) {
            sendShareMessage(-1, "no share platform");
            return;
        }
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).getPlatformName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getStringForResName(activity, "evvenia_core_share_title"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes platforms in the same order as names, so the pick maps
                        // back to the platform that was shown.
                        share(activity, platforms.get(which).getPlatformId(), params, shareId);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Fires only when the list is dismissed without a choice. Picking an item
                        // dismisses the dialog without calling this listener.
                        sendShareMessage(1, "cancel");
                    }
                })
                .show();
    }

    private void sendShareMessage(int errcode, String detail) {
        ZTMessage message = new ZTMessage();
        message.errcode = errcode;
        if (!TextUtils.isEmpty(detail)) {
            message.put("msg", detail);
        }
        sendMessage(ZTConsts.Message.SHARE, message);
    }

    /**
     * Saves that area of the activity's window as a PNG and returns its path; "" for an area
     * outside the window or an empty one.
     */
    public String screenshotShare(Activity activity, int top, int left, int width, int height) {
        try {
            View view = activity.getWindow().getDecorView();
            // Rejects areas not fully inside the decor view. On a 1080-wide window, left 100 with
            // width 1000 ends at 1100, so the call returns "".
            if (width <= 0 || height <= 0 || top < 0 || left < 0
                    || left + width > view.getWidth() || top + height > view.getHeight()) {
                Log.e(TAG, "screenshotShare: area outside the window");
                return "";
            }
            Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the whole decor view first, then copies out only the requested rectangle.
            view.draw(new Canvas(full));
            Bitmap area = Bitmap.createBitmap(full, left, top, width, height);
            File dir = activity.getExternalFilesDir(null);
            // External app storage is null when unavailable; internal storage is used then.
            if (dir == null) dir = activity.getFilesDir();
            // Millisecond timestamps keep the file names apart across calls. Nothing here deletes
            // older screenshots.
            File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                area.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            Log.e(TAG, "screenshotShare: " + e);
            return "";
        }
    }

    /**
     * Keeps the push alias for the push service.
     */
    public void bindAccount(String openId) {
        ZTBaseUtils.bindAccount(openId);
    }

    /**
     * Schedules a local notification with the map's title and content at "time" (milliseconds
     * since the epoch).
     */
    public void bindLocalNotification(Map<String, String> map) {
        // Nothing is scheduled without an activity or a map. The application context is kept so
        // the alarm does not hold the activity.
        if (mActivity == null || map == null) return;
        final Context context = mActivity.getApplicationContext();
        final String title = map.get("title");
        final String content = map.get("content");
        long time;
        try {
            // A missing or non-numeric time throws NumberFormatException and cancels the
            // scheduling. Title and content may still be null.
            time = Long.parseLong(map.get("time"));
        } catch (Exception e) {
            Log.e(TAG, "bindLocalNotification: bad time " + map.get("time"));
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The listener form of set keeps the callback inside this process and runs it on the main
        // thread through the Handler. A time already in the past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, "evvenia_local_notification", new AlarmManager.OnAlarmListener() {
            @Override
            public void onAlarm() {
                showNotification(context, title, content);
            }
        }, new Handler(Looper.getMainLooper()));
        Log.i(TAG, "bindLocalNotification at " + time + " : " + title);
    }

    private static void showNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "evvenia_local";
        Notification.Builder builder;
        // Notification channels exist from API 26 on. Creating the same id again keeps the
        // existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Uses the app's icon and falls back to a system icon when the app declares none, since a
        // notification needs a small icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(content).setAutoCancel(true);
        // The low 16 bits of the clock give ids from 0 to 65535. Two notifications whose times
        // differ by a multiple of 65536 ms share an id, so the later one replaces the earlier.
        manager.notify((int) (System.currentTimeMillis() & 0xffff), builder.build());
    }

    /**
     * True when the settings hold a group key (config.qq_group_key).
     */
    public boolean isHasJoinQQGroup() {
        return !TextUtils.isEmpty(sUserInfo.get("config.qq_group_key"));
    }

    /**
     * Opens the group page for the configured key; does nothing without a key or an app for it.
     */
    public void joinQQGroup() {
        String key = sUserInfo.get("config.qq_group_key");
        if (TextUtils.isEmpty(key) || mActivity == null) {
            Log.e(TAG, "joinQQGroup: no group key");
            return;
        }
        // The key is URI-encoded before it is appended to the fixed prefix, so spaces or symbols
        // in it cannot break the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ZTConsts.JOIN_GROUP_URI + Uri.encode(key)));
        // NEW_TASK opens the target app in its own task. A missing handler throws
        // ActivityNotFoundException, which the catch below handles.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "joinQQGroup: " + e);
        }
    }

    /**
     * Opens the URL in the SDK's base web screen.
     */
    public void openBaseWeb(String url) {
        if (mActivity == null) return;
        Intent intent = new Intent();
        // Addressed by class name inside the host package, so the host's manifest must declare
        // that activity for it to start.
        intent.setClassName(mActivity.getPackageName(), "com.quadania.mobileappsdk.webview.ZTBaseWebActivity");
        intent.putExtra("loadUrl", url);
        mActivity.startActivity(intent);
    }
}
