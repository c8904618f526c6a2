/*
 * Turns a successful login answer into stored state and notifications. saveLogin is the single
 * path every login entry takes. It checks anti-addiction, saves the account row, writes the
 * current-user prefs and SDK user info, keeps the last login JSON, sends LOGIN or SCAN_CODE_LOGIN
 * to the game, shows a toast for UI logins and reports completion to GiantSdkApi. The other
 * methods update stored account fields after later calls, open the web page of type 8 or 9, and
 * debounce clicks.
 */
package com.evvenia.gup.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.oversea.baseac.VisitorPrompt;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GiantWebViewActivity;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.widget.GiantToast;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import org.json.JSONObject;

/**
 * Saving a login answer ({account:{uid, view_name, type, account}, entity:{openid, ...}, token, sign})
 * and telling the game about it.
 */
public class GiantUtil {
    /** Prefs key of the last login message, re-sent by an offline login. */
    public static final String LAST_LOGIN_INFO = "giant_last_login_info";
    /**
     * Shared by all callers, read and written only inside the synchronized isFastDoubleClick.
     */
    private static long lastClickTime;
    /**
     * Ties the last click to the application instance, so a click in a new instance never counts
     * as a double click of an old one.
     */
    private static Object lastClickApp;

    /**
     * Both this and loginAutoOrSwitchData go straight to saveLogin with no difference in handling.
     */
    public static void loginSuccessData(GiantInvocation invocation, Activity activity, JSONObject data, String authCode) {
        saveLogin(invocation, activity, data, authCode);
    }

    public static void loginAutoOrSwitchData(GiantInvocation invocation, Activity activity, JSONObject data, String authCode) {
        saveLogin(invocation, activity, data, authCode);
    }

    /** A guest login also keeps the visitor account so the next guest login reuses it. */
    public static void vistorLoginOK(final GiantInvocation invocation, final Activity activity, final JSONObject data,
                                     final String authCode) {
        JSONObject account = data.optJSONObject("account");
        // Only a non-empty visitor account is stored. An answer without one leaves the earlier
        // stored value in place.
        if (account != null && !TextUtils.isEmpty(account.optString("account"))) {
            ZTSharedPrefs.putPair(activity, "giant_visitor_login_info", account.optString("account"));
        }
        // The answer asks for the guest prompt: the login finishes only when the player continues.
        if (invocation == GiantInvocation.UI && data.optBoolean("visitor_prompt")
                && activity instanceof EVVENIAOverseaBaseActivity) {
            // Saving is left to the Runnable given to the prompt, and the return keeps it from
            // also running below.
            VisitorPrompt.show((EVVENIAOverseaBaseActivity) activity, new Runnable() {
                @Override
                public void run() {
                    saveLogin(invocation, activity, data, authCode);
                }
            });
            return;
        }
        saveLogin(invocation, activity, data, authCode);
    }

    private static void saveLogin(GiantInvocation invocation, Activity activity, JSONObject data, String authCode) {
        // A false answer stops everything: nothing is stored, no message is sent and no completion
        // is reported.
        if (!GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(data)) {
            return;
        }
        JSONObject accountJson = data.optJSONObject("account");
        // A missing "account" is parsed as "{}", giving a bean whose fields keep their defaults.
        AccountBean bean = new Gson().fromJson(accountJson == null ? "{}" : accountJson.toString(), AccountBean.class);
        JSONObject entity = data.optJSONObject("entity");
        // entity.openid wins when there is an entity; otherwise the top-level accid is used. For
        // example, {entity:{openid:"a"}, accid:"b"} gives "a", and optString gives "" when the key
        // is missing.
        String accid = entity != null ? entity.optString("openid") : data.optString("accid");
        String token = data.optString("token");
        String sign = data.optString("sign");
        DBManager db = DBManager.getInstance(activity);
        // With no new auth code, the one already stored for this uid is kept on the saved row.
        if (TextUtils.isEmpty(authCode)) {
            authCode = db.queryAuthCode(bean.getUid());
        }
        bean.setAuthCode(authCode);
        db.saveAccount(bean);

        ZTSharedPrefs.putPair(activity, GiantConsts.UserInfo.GIANT_USER_UID, bean.getUid());
        // The view name is encrypted only in prefs. The database row and the game message carry it
        // plain.
        ZTSharedPrefs.putPair(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, AESUtils.encrypt(bean.getView_name()));
        ZTSharedPrefs.putPair(activity, GiantConsts.UserInfo.GIANT_USER_LEVEL, bean.getType());
        ZTSharedPrefs.putPair(activity, "giant_user_is_logout", false);

        IZTLibBase.getUserInfo().set("accid", accid);
        IZTLibBase.getUserInfo().set("token", token);
        IZTLibBase.getUserInfo().set("account", bean.getAccount());
        IZTLibBase.getUserInfo().set("sign", sign);
        // entity and extra_data are set only when present and never cleared, so user info keeps a
        // previous login's values when the answer lacks them.
        if (entity != null) {
            IZTLibBase.getUserInfo().set("entity", entity.toString());
        }
        if (data.optJSONObject("extra_data") != null) {
            IZTLibBase.getUserInfo().set("extra_data", data.optJSONObject("extra_data").toString());
        }

        JSONObject info = new JSONObject();
        // A failed put leaves only the fields put so far, and that partial JSON is still saved and
        // sent.
        try {
            info.put("account", bean.getAccount());
            info.put("uid", bean.getUid());
            info.put("view_name", bean.getView_name());
            info.put("token", token);
            info.put("accid", accid);
            info.put("channel", IZTLibBase.getInstance().getPlatform());
            info.put("type", bean.getType());
            if (entity != null) {
                info.put("entity", entity);
            }
            if (data.optJSONObject("extra_data") != null) {
                info.put("extra_data", data.optJSONObject("extra_data"));
            }
            if (!TextUtils.isEmpty(sign)) {
                info.put("sign", sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved before the message goes out; this is the JSON an offline login sends again.
        ZTSharedPrefs.putPair(activity, LAST_LOGIN_INFO, info.toString());
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        message.setJson_obj(info);
        // A stored login way of 25 picks SCAN_CODE_LOGIN. Any other value, or none, picks LOGIN.
        int what = ZTSharedPrefs.getInt(activity, "giant_user_login_ways") == 25 ? ZTConsts.Message.SCAN_CODE_LOGIN : ZTConsts.Message.LOGIN;
        IZTLibBase.getInstance().sendMessage(what, message);

        // The toast is shown only for UI calls with an activity. Completion is reported for every
        // call that got past the anti-addiction check.
        if (invocation == GiantInvocation.UI && activity != null) {
            GiantToast.getInstance().showText(activity, bean.getView_name(), bean.getType());
        }
        GiantSdkApi.getInstance().onLoginComplete(invocation, activity, 0, bean);
    }

    /** Forgets the current account in prefs (the saved-account table keeps it). */
    public static void saveAccountIntoSPNull(Context context) {
        // Only the prefs are reset. The database rows and the logout flag are left as they are.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, 0);
    }

    /**
     * Stores a new auth code (when given), a changed view name and the account type (when given)
     * for the account the data names (data.account.uid or data.uid), else for the current account;
     * the type is also the user level when that is the current account.
     */
    public static void updateAuthCode(Context context, JSONObject data, String authCode) {
        // Data without an "account" object is read as the account itself. For example,
        // {"uid":"7","type":2} sets the type of uid 7, and null data falls back to the current
        // uid.
        JSONObject account = data == null ? null : data.optJSONObject("account");
        if (account == null) {
            account = data == null ? new JSONObject() : data;
        }
        String currentUid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
        String uid = account.optString("uid");
        if (TextUtils.isEmpty(uid)) {
            uid = currentUid;
        }
        // With neither a uid in the data nor a current one, nothing is stored.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        DBManager db = DBManager.getInstance(context);
        if (!TextUtils.isEmpty(authCode)) {
            db.updateAuthCode(uid, authCode);
        }
        String viewName = account.optString("view_name");
        if (!TextUtils.isEmpty(viewName)) {
            db.updateViewName(uid, viewName);
            // Prefs change only when the uid is the current account, so updating another saved
            // account leaves the shown user alone.
            if (uid.equals(currentUid)) {
                ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, AESUtils.encrypt(viewName));
            }
        }
        // has() is checked rather than the value, so a type of 0 is stored too. A non-numeric type
        // is read by optInt as 0.
        if (account.has("type")) {
            db.updateType(uid, account.optInt("type"));
            if (uid.equals(currentUid)) {
                ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, account.optInt("type"));
            }
        }
    }

    /** Feishu login: the Feishu page (web type 8) in GiantWebViewActivity. */
    public static void gotoFeiShu(Activity activity) {
        openFeiShu(activity, 8);
    }

    /** Feishu binding of the current account: web type 9 with its auth code. */
    public static void bindFeiShu(Activity activity) {
        openFeiShu(activity, 9);
    }

    private static void openFeiShu(Activity activity, int webType) {
        Intent intent = new Intent(activity, GiantWebViewActivity.class);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_TYPE, webType);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_THIRD_APPID, IZTLibBase.getUserInfo().get("config.feishu.appid"));
        intent.putExtra("giant_invocation_info", GiantInvocation.UI);
        // Only type 9 carries a uid and auth code. With no current user, the uid is empty and the
        // auth code is looked up for an empty uid.
        if (webType == 9) {
            String uid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
            intent.putExtra(GiantConsts.WebViewUrl.WEB_UID, uid);
            intent.putExtra(GiantConsts.WebViewUrl.WEB_AUTHCODE, DBManager.getInstance(activity).queryAuthCode(uid));
        }
        activity.startActivity(intent);
    }

    /** True for a second click within 500 ms of the previous one (of the same application run). */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call updates lastClickTime, fast or not. With clicks at 1000, 1400 and 1800 ms,
        // the second and third are both fast, so steady clicking 400 ms apart keeps counting as a
        // double click.
        boolean fast = lastClickApp == ZTBaseApplication.getInstance() && now - lastClickTime < 500;
        lastClickApp = ZTBaseApplication.getInstance();
        lastClickTime = now;
        return fast;
    }
}
