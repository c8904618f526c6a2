/*
 * Keeps one shared instance that holds the activity to launch from and a GiantInvocation flag.
 * Each game request becomes either an SDK screen or a presenter or third-party call, whose outcome
 * reaches the game as a ZTMessage through IZTLibBase.sendMessage. Screen flows set the flag to UI,
 * and the login-complete hooks set it back to INTERFACE on success; openWeb passes it on to the
 * web screen. Saved accounts come from DBManager and the current uid from shared preferences, so
 * login, switch, web pages and delete all read the same store. doLogout sets
 * "giant_user_is_logout", which doLogin's auto path and offlineLogin both check.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evvenia.abroadgup.ui.AccountSwitchActivity;
import com.evvenia.abroadgup.ui.GAUserCenterActivity;
import com.evvenia.abroadgup.ui.GupAccountListActivity;
import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.evvenia.abroadgup.ui.ProgressActivity;
import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.taptap.MPlatformTapTap;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GiantWebViewActivity;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account SDK behind ZTLibGiant: login screens, switch, logout, quit, user center, web pages, pay.
 */
public class GiantSdkApi {
    /**
     * Created eagerly when the class loads; every field below lives in this one shared object.
     */
    private static final GiantSdkApi INSTANCE = new GiantSdkApi();

    /**
     * The activity that screens start from. onCreate or setActivity set it; otherwise activity()
     * fills it in from IZTLibBase on first use.
     */
    private Activity mActivity;
    private GiantInvocation mInvocation = GiantInvocation.INTERFACE;
    /**
     * At most one floating button exists at a time, because showOrHideFloating always removes the
     * previous one first.
     */
    private View floatingView;

    public static GiantSdkApi getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- lifecycle

    public void onCreate(Activity activity) {
        // A new host activity starts outside any SDK screen, so the flag goes back to INTERFACE.
        mActivity = activity;
        mInvocation = GiantInvocation.INTERFACE;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Detaches the floating button from the layout of the activity being destroyed and drops
        // the reference to it.
        showOrHideFloating(false);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** UI while the SDK's screens run a login, INTERFACE otherwise. */
    public GiantInvocation getmInvocation() {
        return mInvocation;
    }

    /**
     * Falls back to IZTLibBase's activity once and keeps it. It can still return null when neither
     * source has an activity.
     */
    private Activity activity() {
        if (mActivity == null && IZTLibBase.getInstance() != null) {
            mActivity = IZTLibBase.getInstance().getActivity();
        }
        return mActivity;
    }

    /**
     * The caller's intent is reused so its extras survive. setClass replaces any component already
     * on it, and the launch happens from the kept activity.
     */
    private void startScreen(Class<?> screen, Intent extras) {
        Activity activity = activity();
        Intent intent = extras != null ? extras : new Intent();
        intent.setClass(activity, screen);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- login screens

    /**
     * No saved account: the login screen; auto login with the last account's auth code: the
     * progress screen; otherwise the saved-account screen.
     */
    public void doLogin(boolean isAutoLogin) {
        // Set before any screen opens, so the result handling knows an SDK screen is in charge.
        mInvocation = GiantInvocation.UI;
        List<AccountBean> accounts = DBManager.getInstance(activity()).queryAll();
        if (accounts.isEmpty()) {
            startScreen(MainGiantActivity.class, null);
            return;
        }
        AccountBean last = lastAccount(accounts);
        // Auto login needs all three: the caller asked for it, the chosen account has an auth
        // code, and the logout flag is false. For example, after doLogout, doLogin(true) opens
        // AccountSwitchActivity instead of ProgressActivity.
        if (isAutoLogin && !TextUtils.isEmpty(last.getAuthCode())
                && !ZTSharedPrefs.getBoolean(activity(), "giant_user_is_logout")) {
            Intent intent = new Intent();
            intent.putExtra("AccountBean", last);
            startScreen(ProgressActivity.class, intent);
            return;
        }
        startScreen(AccountSwitchActivity.class, null);
    }

    /** The current account (saved uid), else the last one that logged in. */
    private AccountBean lastAccount(List<AccountBean> accounts) {
        String uid = ZTSharedPrefs.getString(activity(), GiantConsts.UserInfo.GIANT_USER_UID);
        for (AccountBean bean : accounts) {
            if (bean.getUid() != null && bean.getUid().equals(uid)) {
                return bean;
            }
        }
        return accounts.get(accounts.size() - 1);
    }

    /** Account switch asked by the game: it is told the account is leaving (8), then picks one. */
    public void doSwitch() {
        // The game receives SWITCH_ACCOUNT with errcode 0 before the account screen opens.
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        IZTLibBase.getInstance().sendMessage(ZTConsts.Message.SWITCH_ACCOUNT, message);
        actionSwitch();
    }

    /** The saved-account screen (the login screen when nothing is saved). */
    public void actionSwitch() {
        mInvocation = GiantInvocation.UI;
        if (DBManager.getInstance(activity()).queryAll().isEmpty()) {
            startScreen(MainGiantActivity.class, null);
        } else {
            startScreen(AccountSwitchActivity.class, null);
        }
    }

    public void doLogout() {
        Activity activity = activity();
        // The flag blocks auto and offline login. Clearing accid, token and sign removes the
        // session from the user info, while the saved accounts in DBManager stay so they can still
        // be listed.
        ZTSharedPrefs.putPair(activity, "giant_user_is_logout", true);
        IZTLibBase.getUserInfo().set("accid", null);
        IZTLibBase.getUserInfo().set("token", null);
        IZTLibBase.getUserInfo().set("sign", null);
        showOrHideFloating(false);
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        IZTLibBase.getInstance().sendMessage(ZTConsts.Message.LOGOUT, message);
    }

    public void doQuit() {
        showOrHideFloating(false);
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        IZTLibBase.getInstance().sendMessage(ZTConsts.Message.QUIT, message);
    }

    /** Logs in without the network: the last login message again, or -1 when there is none. */
    public void offlineLogin(Activity activity) {
        ZTMessage message = new ZTMessage();
        String last = ZTSharedPrefs.getString(activity, GiantUtil.LAST_LOGIN_INFO);
        // Sends errcode -1 when nothing is stored or the user logged out. The stored text must
        // also parse as a JSON object, or the result is -1 as well. A LOGIN message is always
        // sent, whichever case applies.
        if (TextUtils.isEmpty(last) || ZTSharedPrefs.getBoolean(activity, "giant_user_is_logout")) {
            message.errcode = -1;
        } else {
            try {
                message.setJson_obj(new JSONObject(last));
                message.errcode = 0;
            } catch (Exception e) {
                message.errcode = -1;
            }
        }
        IZTLibBase.getInstance().sendMessage(ZTConsts.Message.LOGIN, message);
    }

    /**
     * End of a login. Success closes the SDK's screens; a failure on a screen leaves it open for
     * another try (the screen has shown why).
     */
    public void onLoginComplete(GiantInvocation invocation, Activity activity, int status, AccountBean bean) {
        GLog.d("GiantSdkApi", "onLoginComplete status = " + status);
        // A failed status returns here and leaves mInvocation at UI, so the open screen keeps
        // running the login.
        if (status != 0) {
            return;
        }
        mInvocation = GiantInvocation.INTERFACE;
        if (ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().clearActivity();
        }
        // Only a screen-driven login finishes the passed activity. It is skipped when that
        // activity is the kept host or IZTLibBase's activity, so the game's own activity is never
        // finished here.
        if (invocation == GiantInvocation.UI && activity != null && activity != activity()
                && activity != IZTLibBase.getInstance().getActivity()) {
            activity.finish();
        }
    }

    public void onLoginConvertComplete(Activity activity, int status, ConvertAccountBean bean) {
        GLog.d("GiantSdkApi", "onLoginConvertComplete status = " + status);
        // Only a successful conversion resets the flag; a failure keeps the current one.
        if (status == 0) {
            mInvocation = GiantInvocation.INTERFACE;
        }
    }

    /** The saved accounts, newest first: [{uid, view_name, type, account, login_count}]. */
    public String getGaAccountList() {
        JSONArray array = new JSONArray();
        try {
            List<AccountBean> accounts = DBManager.getInstance(activity()).queryAll();
            // Walks queryAll backwards, so the list comes out in reverse DB order; for example,
            // [A, B, C] gives C, B, A. If an exception occurs, the items built so far are
            // returned, and "[]" at worst.
            for (int i = accounts.size() - 1; i >= 0; i--) {
                AccountBean bean = accounts.get(i);
                JSONObject item = new JSONObject();
                item.put("uid", bean.getUid());
                item.put("view_name", bean.getView_name());
                item.put("type", bean.getType());
                item.put("account", bean.getAccount());
                item.put("login_count", bean.getLoginCount());
                array.put(item);
            }
        } catch (Exception e) {
            GLog.e("GiantSdkApi", "getGaAccountList " + e);
        }
        return array.toString();
    }

    // ---------------------------------------------------------------- logins without screens

    /**
     * map keys: authcode (auto login with it, any type); type 0 guest: account (the visitor
     * account, default the saved one); 1 password: account, password, captcha_id, captcha_input,
     * nationcode; 2 mobile: mobile, captcha, nationcode, extra; other types: that platform's login.
     */
    public void login(int type, Map<String, String> map) {
        // A non-empty "authcode" wins over the type; for example, type 1 with an authcode does an
        // auto login and ignores the password. The guest account falls back to the
        // "giant_visitor_login_info" pref. Types other than 0, 1 and 2 (for example 5) go to
        // ThirdLoginApi with thirdCallback.
        mInvocation = GiantInvocation.INTERFACE;
        Activity activity = activity();
        String authCode = get(map, "authcode");
        if (!TextUtils.isEmpty(authCode)) {
            autoLogin(authCode);
        } else if (type == 0) {
            String visitor = get(map, "account");
            if (TextUtils.isEmpty(visitor)) {
                visitor = ZTSharedPrefs.getString(activity, "giant_visitor_login_info");
            }
            new MainGiantPresenter().guestLogin(GiantInvocation.INTERFACE, activity, visitor, null, null);
        } else if (type == 1) {
            new LoginRegisterPresenter().passportLogin(GiantInvocation.INTERFACE, get(map, "account"), get(map, "password"),
                    get(map, "captcha_id"), get(map, "captcha_input"), get(map, "nationcode"),
                    "" + IZTLibBase.getInstance().getPlatform());
        } else if (type == 2) {
            new LoginRegisterPresenter().mobileRegister(GiantInvocation.INTERFACE, get(map, "mobile"), get(map, "captcha"),
                    get(map, "nationcode"), get(map, "extra"));
        } else {
            ThirdLoginApi.authorizedLogin(activity, type, thirdCallback);
        }
    }

    /** Logs in the current saved account by its auth code; with none saved, login(type, map). */
    public void fastLogin(int type, Map<String, String> map) {
        Activity activity = activity();
        String uid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
        // With no saved uid, the DB is not queried and the call falls through to login(type, map).
        String authCode = TextUtils.isEmpty(uid) ? null : DBManager.getInstance(activity).queryAuthCode(uid);
        if (!TextUtils.isEmpty(authCode)) {
            mInvocation = GiantInvocation.INTERFACE;
            autoLogin(authCode);
        } else {
            login(type, map);
        }
    }

    private void autoLogin(String authCode) {
        new AccountSwitchPresenter().autoLoginAuth(GiantInvocation.INTERFACE, authCode, null, null);
    }

    /**
     * SMS code for the mobile the facade passes first; the map gives type and nationcode. The
     * answer is message 53.
     */
    public void sendMobileCode(String mobile, Map<String, String> parameters) {
        // The presenter runs with INTERFACE, so no screen is involved.
        new LoginRegisterPresenter().getVerifierCode(GiantInvocation.INTERFACE, mobile, get(parameters, "type"),
                get(parameters, "nationcode"));
    }

    /** Logs in with what a third-party platform answered (action id, its login data). */
    public void thirdLogin(int actionId, String loginData) {
        ThirdLoginApi.thirdLogin(actionId, loginData, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                // On success, the platform's answer and the auth code go through the same path as
                // a login made from a screen.
                GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE, activity(), data, authCode);
            }

            @Override
            public void onFailure(int code, String msg) {
                ZTLibGiant.sendGiantMessage(-1, msg);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                ZTLibGiant.sendGiantMessage(-1, msg);
            }

            @Override
            public void onNetErrorResponse(Throwable e) {
                // Network failures are reported as -4 with getNetError's text, while server
                // failures are reported as -1 with the server message.
                ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(e));
            }
        });
    }

    public static void releasePlatform() {
        if (MShareSDK.getInstance().getmPlatform() != null) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
        }
    }

    /**
     * Every outcome first releases the share platform, then reports: success continues with
     * thirdLogin, an error sends -3 and a cancel sends -2.
     */
    private final MShareSDKCallback thirdCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String data) {
            releasePlatform();
            thirdLogin(actionId, data);
        }

        @Override
        public void onError(int actionId, String error) {
            releasePlatform();
            ZTLibGiant.sendGiantMessage(-3, error);
        }

        @Override
        public void onCancel(int actionId, String cancel) {
            releasePlatform();
            ZTLibGiant.sendGiantMessage(-2, cancel);
        }
    };

    /**
     * A null map yields null for every key; for example, login(0, null) logs in the saved guest
     * account.
     */
    private static String get(Map<String, String> map, String key) {
        return map == null ? null : map.get(key);
    }

    // ---------------------------------------------------------------- user center and web pages

    public void doUserCenter() {
        startScreen(GAUserCenterActivity.class, null);
    }

    /** A floating button over the game's activity that opens the user center. */
    public void showOrHideFloating(boolean show) {
        Activity activity = activity();
        // The old button is removed first, even when hiding or when there is no activity. Calling
        // this with true twice therefore leaves a single button.
        if (floatingView != null) {
            ViewGroup parent = (ViewGroup) floatingView.getParent();
            if (parent != null) {
                parent.removeView(floatingView);
            }
            floatingView = null;
        }
        if (!show || activity == null) {
            return;
        }
        Button button = new Button(activity);
        button.setText(ResourceUtil.getStringForResName(activity, "evvenia_gup_floating_text"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUserCenter();
            }
        });
        // android.R.id.content is a FrameLayout, so these params place the button at the start
        // edge, centred vertically, over the game's view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
        floatingView = button;
    }

    public void openTapMoment(Map<String, String> param) {
        MPlatformTapTap.openTapMoment(param, activity());
    }

    /** Real-name page (web type 2) with the current account's auth code. */
    public void realNameAuth(Activity activity) {
        openWeb(activity, 2);
    }

    /** Phone binding page (web type 5) of the current account. */
    public void bindPhone() {
        openWeb(activity(), 5);
    }

    /**
     * map "action": "bind" (default) opens the bind list, "logout" logs out, "destroy" opens the
     * account-closing page.
     */
    public void bindGupType(Map<String, String> map) {
        // A null or unknown action opens GupAccountListActivity with GIANT_INTENTKEY_ISINDEX set
        // to false.
        String action = get(map, "action");
        if ("logout".equals(action)) {
            doLogout();
        } else if ("destroy".equals(action)) {
            deleteAccount(map);
        } else {
            Intent intent = new Intent();
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, false);
            startScreen(GupAccountListActivity.class, intent);
        }
    }

    /** action_type "4": the set-password page (web type 4). */
    public void userCenterFunction(Map<String, String> map) {
        // Any other action_type does nothing.
        if ("4".equals(get(map, "action_type"))) {
            openWeb(activity(), 4);
        }
    }

    /** The account-closing page (web type 10) of the current account. */
    public void deleteAccount(Map<String, String> map) {
        openWeb(activity(), 10);
    }

    /** Removes a saved account; the current one is also forgotten in prefs. */
    public void deleteAccountByUid(String uid) {
        // An empty uid does nothing. When the deleted uid is the current one, the prefs are also
        // cleared through saveAccountIntoSPNull, so fastLogin and openWeb stop using it.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Activity activity = activity();
        DBManager.getInstance(activity).deleteByUID(uid);
        if (uid.equals(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID))) {
            GiantUtil.saveAccountIntoSPNull(activity);
        }
    }

    public void openPrivacyPolicy(Map<String, String> params) {
        openWeb(activity(), 11);
    }

    public void openUserPolicy(Map<String, String> params) {
        openWeb(activity(), 12);
    }

    /**
     * Packs the page type, the current uid, that uid's auth code (null without a uid), the
     * GIANT_USER_LEVEL int as text and the current invocation flag; the enum goes in as a
     * Serializable. FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, which Android
     * requires for such a start.
     */
    private void openWeb(Context context, int webType) {
        Intent intent = new Intent();
        String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
        intent.setClass(context, GiantWebViewActivity.class);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_TYPE, webType);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_UID, uid);
        intent.putExtra(GiantConsts.WebViewUrl.WEB_AUTHCODE, TextUtils.isEmpty(uid) ? null : DBManager.getInstance(context).queryAuthCode(uid));
        intent.putExtra(GiantConsts.WebViewUrl.WEB_LOGIN_TYPE, "" + ZTSharedPrefs.getInt(context, GiantConsts.UserInfo.GIANT_USER_LEVEL));
        intent.putExtra("giant_invocation_info", mInvocation);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- pay

    /** Hands the order to the pay platform and reports message 3 with the mapped errcode. */
    public void doPay(GiantPayReq req) {
        PayPlatformSdk.getInstance().pay(req, new IPayCallback() {
            @Override
            public void onPayResp(int result, BasePayResq resq) {
                ZTMessage message = new ZTMessage();
                // Maps the pay platform's result to the game's errcode: 10→0, 60→1, 70→2, 80→3,
                // 50→4, anything else →-1. For example, 60 is sent as errcode 1.
                switch (result) {
                    case 10: message.errcode = 0; break;
                    case 60: message.errcode = 1; break;
                    case 70: message.errcode = 2; break;
                    case 80: message.errcode = 3; break;
                    case 50: message.errcode = 4; break;
                    default: message.errcode = -1; break;
                }
                // order_id is added only when the response carries one, so failure messages may
                // lack it.
                if (resq != null && resq.getOrderId() != null) {
                    message.put("order_id", resq.getOrderId());
                }
                IZTLibBase.getInstance().sendMessage(ZTConsts.Message.PAY, message);
            }
        });
    }
}
