/*
 * Hosts a web page for account tasks chosen by an integer type from the launch Intent extras:
 * password reset, identity checks, password and phone changes, SMS codes, third-party redirect
 * pages, account deletion, privacy and user-agreement pages, or a default user-center page.
 * otherInit reads the extras, starts a background lookup of a remote web interface, exposes a
 * JavaScript bridge and builds the start URL while writing request headers into the cookie store.
 * Page events go to handleWebAction, which forwards them over the remote interface; its callback
 * can start a platform login through MShareSDK, whose result reaches thirdBind and goes back as an
 * auth code. The fields loginAction and map, set in that callback, decide whether thirdBind logs
 * in or binds.
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evvenia.gup.aidl.interfaces.JsInterface;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdBindApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantJsObject;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ObjectUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import java.util.Map;

import org.json.JSONObject;

public class GiantWebViewActivity extends ZTBaseWebActivity {
    /**
     * Set to the newest instance in otherInit so other code can reach the activity; each new
     * instance overwrites it, and finish does not reset it.
     */
    public static GiantWebViewActivity giantWebViewActivity;
    private static final String TAG = "giant";

    /**
     * Base of most user-center URLs; each "%s" template below is filled with String.format.
     * BASE_HOST1 and BASE_HOST2 serve both as redirect hosts and as the cookie host given to
     * syncCookie, with BASE_HOST2 chosen when ZTGiantTools.isOverseas() is true.
     */
    private static final String BASE_HOST = "https://passport-api.sdk.vendor.example/v2/quadania/user-center/";
    private static final String BASE_HOST1 = "passport-api.sdk.vendor.example";
    private static final String BASE_HOST2 = "abd-passport-api.sdk.vendor.example";

    // 修改密码
    private static String URL_MODIFY_PASSWORD = BASE_HOST + "%s/password-changes";
    // 绑定手机
    private static String URL_MOBILE_BINDINGS = BASE_HOST + "%s/mobile-bindings";
    // 忘记密码
    private static String URL_FORGET_PASSWORD = BASE_HOST + "forget-password/?account=%s";
    // 实名认证
    private static String URL_IDCADE_AUTHENTICATION = BASE_HOST + "%s/idcard-auth";
    // 获取短信验证码
    private static String URL_SMS_RECEIVE = BASE_HOST + "sms-receive?mobile=%s";
    // 短信验证码（海外）
    private static String URL_SMS_OVERSEAS = BASE_HOST + "overseas/";
    // 三方账号绑定
    private static String URL_THIRD_REDIRECTURI = "https://" + BASE_HOST1 + "/v2/third-redirecturi/%s/url";

    /**
     * Same path as URL_THIRD_REDIRECTURI on the second host; every use here fills the placeholder
     * with 19.
     */
    private static String URL_ABD_THIRD_REDIRECTURI = "https://" + BASE_HOST2 + "/v2/third-redirecturi/%s/url";

    //删除账号
    private static String URL_DELETE_ACCOUNT = BASE_HOST + "%s/destroy";

    /**
     * Default page; with uid "u1" and login type "x" the result is BASE_HOST +
     * "u1/?login_type=x&_" followed by the current milliseconds.
     */
    private static String URL_USER_CENTER = BASE_HOST + "%s/";

    /**
     * Stays 0 when the Intent has no extras, which sends getLoadURL to its final branch, the
     * user-center page.
     */
    private int webType = 0;
    private String webAccount;
    private String clientInfo = "";
    /**
     * May become null if the extra is absent; getLoadURL replaces null with "" when it builds a
     * query.
     */
    private String web_login_type = "";
    private String phoneNum = "";
    private String uid;
    /**
     * Binding parameters parsed from a "bindGupType" result; mMShareSDKCallback.onSuccess hands
     * them to thirdBind.
     */
    private Map<String, Object> map;
    private String thirdAppId = "";
    /**
     * From the extras; sent with the page's authCallback and passed to
     * GiantRequest.setWebRequestHeader in syncCookie.
     */
    private String authcode;

    /**
     * Assigned only in syncCookie, so clearWebViewCookie does nothing before a URL has been built.
     */
    private CookieManager cookieManager;
    protected IWebAidlInterface webAidlInterface;
    private GiantInvocation mInvocation;

    /**
     * "login" or "bind", set in the remote callback; while it is null thirdBind takes the binding
     * branch.
     */
    private String loginAction = null;

    /**
     * The lookup is started first so it can run while the page is prepared; loadUrl is built last
     * because getLoadURL reads the fields filled from the extras.
     */
    @Override
    public void otherInit() {
        super.otherInit();
        giantWebViewActivity = this;
        initWebAidlInterface();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webType = bundle.getInt(GiantConsts.WebViewUrl.WEB_TYPE);
            webAccount = bundle.getString(GiantConsts.WebViewUrl.WEB_ACCOUNT);
            authcode = bundle.getString(GiantConsts.WebViewUrl.WEB_AUTHCODE);
            phoneNum = bundle.getString(GiantConsts.WebViewUrl.WEB_PHONENUM);
            clientInfo = bundle.getString(GiantConsts.WebViewUrl.WEB_CLIENTINFO);
            web_login_type = bundle.getString(GiantConsts.WebViewUrl.WEB_LOGIN_TYPE);
            uid = bundle.getString(GiantConsts.WebViewUrl.WEB_UID);
            // The stored value must be a GiantInvocation or absent; any other type makes the cast
            // throw ClassCastException.
            mInvocation = (GiantInvocation) bundle.get("giant_invocation_info");
            thirdAppId = bundle.getString(GiantConsts.WebViewUrl.WEB_THIRD_APPID);
        }
        Log.e(TAG, "webType=" + webType + ",webAccount=" + webAccount + ",gameid= " + gameId + ",clientInfo = " + clientInfo + ",uid=" + uid+",mInvocation="+mInvocation);
        // Page scripts reach the JsInterface methods of mGiantJsObject through the JavaScript name
        // "forgetpwJsObject".
        webView.addJavascriptInterface(mGiantJsObject, "forgetpwJsObject");
        loadUrl = getLoadURL(webType);

    }

    /**
     * queryBinder(BINDER_WEB_AIDL) is called off the main thread; the interface is assigned whenever it returns.
     */
    private void initWebAidlInterface() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stub.asInterface returns null for a null binder, the local object when the
                // service is in this process, and a proxy otherwise.
                IBinder binder = RemoteWebBinderPool.getInstance(GiantWebViewActivity.this).queryBinder(RemoteWebBinderPool.BINDER_WEB_AIDL);
                webAidlInterface = IWebAidlInterface.Stub.asInterface(binder);
            }
        }).start();
    }

    /**
     * Sends an action name and payload over the remote interface; webMode is 1 for every caller
     * except finishClose, which uses 2. Only three result actions are handled in the callback, and
     * any other result is ignored.
     */
    private void handleWebAction(int webMode, String action, String param) {
        try {
            // If the background lookup has not yet assigned webAidlInterface, the resulting
            // exception is caught below and only logged, so the message is dropped.
            webAidlInterface.handleWebAction(webMode, action, param, new IWebAidlCallback.Stub() {
                @Override
                public void onResult(int resultCode, String resultAction, String result) {
                    // Closes the page after a switch only when not overseas; overseas the page
                    // stays open.
                    if ("switchAccount".equals(resultAction)) {
                        Log.i(TAG, "invocation= " + mInvocation);
                        if (!ZTGiantTools.isOverseas()) {
                            finish();
                        }
                    } else if ("bindGupType".equals(resultAction)) {
                        //获得返回的结果
                        int type = Integer.parseInt(result.split("#")[0]);
                        // The result must look like "<type>#<json>", so "6#{\"k\":\"v\"}" gives
                        // type 6 and a map with key k; a result without "#" or with a non-numeric
                        // type throws inside the callback. Gson turns JSON numbers in the map into
                        // Double.
                        Gson gson = new Gson();
                        map = gson.fromJson(result.split("#")[1], Map.class);
                        loginWithPlatform(type);
                        // Read by thirdBind once the platform callback reports success, which
                        // routes the result to binding.
                        loginAction = "bind";
                    } else if ("loginAccountType".equals(resultAction)) {
                        // Set before the login starts, so thirdBind takes the login branch.
                        loginAction = "login";
                        Log.e(TAG, "onResult: login");
                        try {
                            // the platform type comes from the payload sent by the page
                            JSONObject data = new JSONObject(param);
                            int type = data.getInt("type");
                            loginWithPlatform(type);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "handleWebAction异常" + e.getMessage());
        }
    }

    /**
     * Maps a platform code from the page to a key for MShareSDK.doLogin, with the shared
     * mMShareSDKCallback receiving the outcome. Code 19 instead loads a redirect page in the web
     * view, and unknown codes do nothing.
     */
    private void loginWithPlatform(int type) {
        Log.d("giant", "platformType: " + type);
        switch (type) {
            case 5:
                MShareSDK.getInstance().doLogin(this, "MPlatformGP", mMShareSDKCallback);
                break;
            case 6:
                MShareSDK.getInstance().doLogin(this, "MPlatformFB", mMShareSDKCallback);
                break;
            case 7:
                MShareSDK.getInstance().doLogin(this, "MPlatformWB", mMShareSDKCallback);
                break;
            case 3:
                MShareSDK.getInstance().doLogin(this, "MPlatformWX", mMShareSDKCallback);
                break;
            case 4:
                MShareSDK.getInstance().doLogin(this, "MPlatformQQ", mMShareSDKCallback);
                break;
            case 17:
                MShareSDK.getInstance().doLogin(this, "MPlatformWW", mMShareSDKCallback);
                break;
            case 10:
                // LINE
                MShareSDK.getInstance().doLogin(this,
                        "MPlatformLINE", mMShareSDKCallback);
                break;
            case 9:
                // TikTok
                MShareSDK.getInstance().doLogin(this,
                        "MPlatformTT", mMShareSDKCallback);
                break;
            case 20:
                MShareSDK.getInstance().doLogin(this, "MPlatformTapTap", mMShareSDKCallback);
                break;
            case 12:
                // 抖音
                MShareSDK.getInstance().doLogin(this, "MPlatformDY", mMShareSDKCallback);
                break;
            case 19:
                // WebView must be used on the main thread, and this can be reached from the remote
                // callback, so loading is posted to the view.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the app id taken from the extras with the value from the
                        // library's configuration.
                        thirdAppId = IZTLibBase.getUserInfo().get("config.feishu.appid");
                        String url;
                        if (ZTGiantTools.isOverseas()) {
                            // Uses op=1 like type 9 in getLoadURL, while type 8 uses op=0; the
                            // millisecond suffix gives every request a distinct URL.
                            url = String.format(URL_ABD_THIRD_REDIRECTURI, 19) + "?op=1&app_id=" + thirdAppId + "&" +
                                    "_" + System.currentTimeMillis();
                        } else {
                            url = String.format(URL_THIRD_REDIRECTURI, 19) + "?op=1&app_id=" + thirdAppId + "&" +
                                    "_" + System.currentTimeMillis();
                        }
                        webView.loadUrl(url);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three results first calls getmPlatform().onDestroy(); success passes the
     * response and the current map to thirdBind, while error and cancel report "thirdFailureMsg"
     * with the message text.
     */
    private MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String response) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSDKLog.getInstance().d("GiantSDKLogin", ":GiantWebViewActivity mMShareSDKCallback success actionId = " + actionId + ",response = " + response);
            thirdBind(GiantWebViewActivity.this, actionId, response, map);
        }

        @Override
        public void onError(int actionId, String error) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            handleWebAction(1, "thirdFailureMsg", error);
            GiantSDKLog.getInstance().i("GiantSDKLogin", ":GiantWebViewActivity mMShareSDKCallback onError i = " + actionId + ",s = " + error);
        }

        @Override
        public void onCancel(int actionId, String cancel) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            handleWebAction(1, "thirdFailureMsg", cancel);
            GiantSDKLog.getInstance().i("GiantSDKLogin", ":GiantWebViewActivity mMShareSDKCallback onCancel i = " + actionId + ",s = " + cancel);
        }
    };

    /**
     * Completes a third-party login or binding with the platform response.
     *
     * @param activity
     * @param actionId
     * @param code
     * @param map
     */
    public void thirdBind(Activity activity, int actionId, final String code, Map<String, Object> map) {
        // Only "login" takes the login branch; "bind" and null both take the binding branch.
        if (ObjectUtils.isNotEmpty(loginAction) && "login".equals(loginAction)) {
            // The login call takes only the platform id and response; map is not used on this
            // path.
            ThirdLoginApi.thirdLogin(actionId, code, new ResponseCallback() {
                @Override
                public void onSuccess(int code, JSONObject jsonObject, String authcode) {
                    GiantSDKLog.getInstance().i("GiantSDKLogin", ":GiantWebViewActivity thirdBind success");
                    try {
                        // The payload is the auth code, "@", then the JSON, so code "a1" and
                        // {"x":1} give "a1@{"x":1}"; the page closes only after it is sent.
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            handleWebAction(1, "loginUpdateAuthCode", authcode + "@" + jsonObject.toString());
                            finish();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg, JSONObject data) {
                    // Both failure overloads show the message and report "loginFailure" in the
                    // same way.
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, msg);
                    handleWebAction(1, "loginFailure", msg);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, msg);
                    handleWebAction(1, "loginFailure", msg);
                }
            });
        } else {
            // map must have been set by a "bindGupType" result before this branch runs, because
            // toString is called on it.
            Log.e(TAG, "map= " + map.toString());
            GiantSDKLog.getInstance().d("GiantSDKLogin", ":GiantWebViewActivity thirdBind map = " + map.toString());
            ThirdBindApi.thirdBind(activity, actionId, code, map, new ResponseCallback() {
                @Override
                public void onSuccess(int code, JSONObject jsonObject, String authcode) {
                    try {
                        ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, getString(ResourceUtil.getStringId(GiantWebViewActivity.this, "evvenia_gup_bind_success")));
                        // Same "<authcode>@<json>" format as the login branch, under the action
                        // name "updateAuthCode" instead of "loginUpdateAuthCode".
                        handleWebAction(1, "updateAuthCode", authcode + "@" + jsonObject.toString());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, msg);
                    handleWebAction(1, "bindFailure", msg);
                    Log.d(TAG, "onFailure: ", new Throwable(msg));
                }

                @Override
                public void onFailure(int errorCode, String msg, JSONObject data) {
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, msg);
                    handleWebAction(1, "bindFailure", msg);
                    Log.d(TAG, "onFailure: ", new Throwable(msg));
                }
            });
        }
    }

    /**
     * Each page call becomes a mode-1 handleWebAction with the same action name, except the two
     * close calls, which end the activity.
     */
    private GiantJsObject mGiantJsObject = new GiantJsObject(new JsInterface() {

        @Override
        public void closePage() {
            Log.i(TAG, "web closePage ");
            // Hides the keyboard and wipes cookies before closing; onClosePage closes without
            // either step.
            keyBoardCancle();
            clearWebViewCookie();
            finishClose();
        }

        @Override
        public void onClosePage() {
            finishClose();
        }

        @Override
        public void authCallback() {
            Log.d(TAG, "authCallback");
            // Sends the auth code that came in the Intent extras, not one from the page.
            handleWebAction(1, "authCallback", authcode);
        }

        @Override
        public void switchAccount() {
            Log.d(TAG, "switchAccount");
            handleWebAction(1, "switchAccount", null);
        }

        @Override
        public void changeInfo(final String json) {
            handleWebAction(1, "changeInfo", json);
        }

        @Override
        public void bindGupType(final String type) {
            Log.d(TAG, "bindGupType: " + type);
            handleWebAction(1, "bindGupType", type);
        }

        @Override
        public void loginAccountType(final String type) {
            Log.d(TAG, "loginAccountType: " + type);
            handleWebAction(1, "loginAccountType", type);
        }

        @Override
        public void openSystemWeb(String url) {
            Log.d(TAG, "openSystemWeb: " + url);
            handleWebAction(1, "openSystemWeb", url);
        }
    });

    /**
     * peekDecorView returns null before the window's decor exists, and then nothing is hidden.
     */
    private void keyBoardCancle() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Every branch also calls syncCookie with the host the page will use. Types 7 to 12 and the
     * default branch create an IZTLibBase instance, and type 7 and the default also initialize
     * MShareSDK; any other number, 0 included, yields the user-center page.
     */
    private String getLoadURL(int webUrlType) {
        String loadURL = "";
        if (webUrlType == 1) {
            // Uri.encode escapes the account, so "a b@c" becomes "a%20b%40c".
            loadURL = String.format(URL_FORGET_PASSWORD, Uri.encode(webAccount));
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 2) {
            loadURL = "https://" + BASE_HOST1 + "/v2/" + GiantConsts.WebViewUrl.URL_IDCADE_AUTHENTICATION + "?" + "_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 3) {
            loadURL = String.format(URL_IDCADE_AUTHENTICATION, uid) + "?_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 4) {
            loadURL = String.format(URL_MODIFY_PASSWORD, uid) + "?_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 5) {
            loadURL = String.format(URL_MOBILE_BINDINGS, uid) + "?_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 6) {
            // The template already holds "?mobile=", so the timestamp is joined with "&"; the
            // phone number is inserted without encoding.
            loadURL = String.format(URL_SMS_RECEIVE, phoneNum) + "&_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 7) {
            IZTLibBase.newInstance(this);
            MShareSDK.initSdk(this);
            // Unlike the other branches, this URL carries no timestamp.
            loadURL = URL_SMS_OVERSEAS + "?login_type=" + (web_login_type == null ? "" : web_login_type);
            syncCookie(BASE_HOST1);
        } else if (webUrlType == 8) {
            IZTLibBase.newInstance(this);
            if (ZTGiantTools.isOverseas()) {
                // Uses the app id from the extras, whereas loginWithPlatform code 19 reads it from
                // configuration.
                loadURL = String.format(URL_ABD_THIRD_REDIRECTURI, 19) + "?op=0&app_id=" + thirdAppId + "&" +
                        "_" + System.currentTimeMillis();
                syncCookie(BASE_HOST2);
            } else {
                loadURL = String.format(URL_THIRD_REDIRECTURI, 19) + "?op=0&app_id=" + thirdAppId + "&" +
                        "_" + System.currentTimeMillis();
                syncCookie(BASE_HOST1);
            }
        } else if (webUrlType == 9) {
            IZTLibBase.newInstance(this);
            if (ZTGiantTools.isOverseas()) {
                loadURL = String.format(URL_ABD_THIRD_REDIRECTURI, 19) + "?op=1&app_id=" + thirdAppId + "&" +
                        "_" + System.currentTimeMillis();
                syncCookie(BASE_HOST2);
            } else {
                loadURL = String.format(URL_THIRD_REDIRECTURI, 19) + "?op=1&app_id=" + thirdAppId + "&" +
                        "_" + System.currentTimeMillis();
                syncCookie(BASE_HOST1);
            }
        } else if (webUrlType == 10) {
            IZTLibBase.newInstance(this);
            loadURL = String.format(URL_DELETE_ACCOUNT, uid) + "?" + "_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        }else if (webUrlType == 11) {//隐私政策
            IZTLibBase.newInstance(this);
            // Built from string resources, with the cookie host chosen by region like types 8 and
            // 9.
            loadURL = getPrivacyPolicyUrl();
            if (ZTGiantTools.isOverseas()) {
                syncCookie(BASE_HOST2);
            } else {
                syncCookie(BASE_HOST1);
            }
        } else if (webUrlType == 12) {//用户协议
            IZTLibBase.newInstance(this);
            loadURL = getUserPolicy();
            if (ZTGiantTools.isOverseas()) {
                syncCookie(BASE_HOST2);
            } else {
                syncCookie(BASE_HOST1);
            }
        } else {
            IZTLibBase.newInstance(this);
            MShareSDK.initSdk(this);
            loadURL = String.format(URL_USER_CENTER, uid) + "?login_type=" + (web_login_type == null ? "" : web_login_type) + "&_" + System.currentTimeMillis();
            syncCookie(BASE_HOST1);
        }
        Log.e(TAG, "loadURL-------" + loadURL);
        return loadURL;
    }

    /**
     * Takes a host name, not a full URL. Below API 21 CookieSyncManager is created and synced
     * before headers are written; any exception is printed and swallowed, so getLoadURL still
     * returns its URL.
     */
    private void syncCookie(String url) {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(this).sync();
            }
            cookieManager = CookieManager.getInstance();
            GiantRequest.setWebRequestHeader(this, cookieManager, clientInfo, gameId, authcode, url);
            Log.e("cookie", "clientInfo= " + clientInfo + ",gameId=" + gameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps cookies enabled, then removes session cookies and then every stored cookie.
     */
    public void clearWebViewCookie() {
        try {
            if (cookieManager != null) {
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Some platform flows return through a new Intent, so it is handed to the same reflective
     * handleResult call as onActivityResult, with codes 0 and 0; reflection failures are only
     * printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance")
                    .method("getmPlatform")
                    .method("handleResult", 0, 0, intent);
            Log.d("base", "onActivityResultQuadaNia  share_plugin ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance")
                    .method("getmPlatform")
                    .method("handleResult", requestCode, resultCode, data);
            Log.d("base", "onActivityResultQuadaNia  share_plugin ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "webviewFinish" in mode 2 and calls super.finish directly, since calling this.finish
     * would also send the mode-1 message.
     */
    public void finishClose() {
        handleWebAction(2, "webviewFinish", functionType);
        super.finish();
    }

    @Override
    public void finish() {
        handleWebAction(1, "webviewFinish", functionType);
        super.finish();
    }

    //获取隐私政策链接
    private String getPrivacyPolicyUrl(){
        String url = "";
        try {
            if(ZTGiantTools.isOverseas()){
                url = getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_oversea_privacy_url"));
            }else{
                url = getString(ResourceUtil.getStringId(this, "evvenia_base_string_privacy_rule_url"));
            }
            //判断当前是否为中文
            String currentLanguage = ZTSharedPrefs.getString(this, "evvenia_base_Language");
            if(!TextUtils.isEmpty(currentLanguage) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(currentLanguage)){
                // A URL without a dot gives -1 here, substring throws, and the catch keeps the
                // unmodified resource URL.
                int index = url.lastIndexOf(".");
                url = url.substring(0,index)+"."+currentLanguage+url.substring(index);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return url;
    }

    //获取用户协议链接
    private String getUserPolicy(){
        String url = "";
        try {
            if(ZTGiantTools.isOverseas()){
                url = getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_oversea_license_url"));
            }else{
                url = getString(ResourceUtil.getStringId(this, "evvenia_base_string_service_rule_url"));
            }
            //判断当前是否为中文
            String currentLanguage =  ZTSharedPrefs.getString(this, "evvenia_base_Language");
            if(!TextUtils.isEmpty(currentLanguage) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(currentLanguage)){
                int index = url.lastIndexOf(".");
                url = url.substring(0,index)+"."+currentLanguage+url.substring(index);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return url;
    }
}
