/*
 * Bridges calls from a native game layer into the IZTLibBase singleton. Most void entry points
 * log, post a Runnable through GiantUE4SDKWrapper.runOnMainThread and forward their arguments. The
 * value-returning methods, onGAEvent and registerActionResultCallback run on the caller's thread.
 * initGA must run before the rest: it creates the IZTLibBase instance, installs the shared
 * listener held in gaListener and applies the login-button test switch. String inputs are
 * converted before forwarding, "k=v&k2=v2" strings into Maps through getStringToMap and JSON text
 * into ZTPayInfo or GAShareParams fields. From checkActived onward, the methods call
 * checkIZTLibBase first and return early when no library instance exists.
 */
package com.galbevel.sdk.ue4.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantUE4SDK {
    private static final String TAG = GiantUE4SDK.class.getSimpleName();
    /**
     * Created on the first getInstance call. It carries only the two public callback-name fields;
     * every SDK method is static and never touches it.
     */
    private static GiantUE4SDK Instance = null;
    /**
     * Set only by registerActionResultCallback and not read anywhere in this class.
     */
    public String mUnityGameObjectName;
    public String mUnityMethodName;
    /**
     * JSON keys that payExtraParse looks for in the pay extra string. Each key found is copied
     * into one matching ZTPayInfo setter.
     */
    private final static String ADAPTER = "adapter";
    private final static String ORDERID = "orderId";
    private final static String GAMEID = "gameId";
    private final static String CHANNELID = "channelId";
    private final static String ACCOUNT = "account";
    private final static String MONEYNAME = "moneyName";
    private final static String CHARNAME = "charName";
    private final static String SERVERNAME = "serverName";
    private final static String EXTRA = "extra";
    private final static String JSONEXTRA = "jsonExtra";
    private final static String OPEN_ID = "openId";
    private final static String CURRENCY = "currency";

    /**
     * Used only as a prefix in the login log line, while SDK_VERSION is logged during initGA.
     */
    private static final String GiantSDK_Version = "v_6.0.0 - ue4 - ";
    private static final String SDK_VERSION = "1.2.2-20190404";  // SDK Version
    /**
     * Shared by every initGA call but built only on the first one. The cb passed to any later
     * initGA call is therefore dropped and never reaches the listener.
     */
    static IZTListener gaListener = null;
    public static GiantUE4SDK getInstance() {
        if (Instance == null) {
            Instance = new GiantUE4SDK();
        }
        return Instance;
    }

    /**
     * Runs on the caller's thread and stores both names on the singleton. A second call overwrites
     * the first pair.
     */
    public static void registerActionResultCallback(String gameObjectName, String methodName) {
        Log.i(GiantUE4SDK.TAG, "registerActionResultCallback");
        GiantUE4SDK.getInstance().mUnityGameObjectName = gameObjectName;
        GiantUE4SDK.getInstance().mUnityMethodName = methodName;
        Log.d(TAG, gameObjectName + ",method = " + methodName);
    }

    public static void initGA(final String gameId, final String appName, final boolean isLandscape) {
        // Passes a null NativeResultListener. If this overload runs first, the listener stays null
        // for the process, because gaListener is never rebuilt.
        initGA(gameId, appName, isLandscape, null);
    }

    /**
     * All of the work is posted to the main thread, so this method returns before the library is
     * initialized. Callers should not expect IZTLibBase.getInstance() to be ready right after it
     * returns.
     */
    public static void initGA(final String gameId, final String appName, final boolean isLandscape, final NativeResultListener cb) {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An appName starting with "switchLoginUI" is a test switch. For example,
                // "switchLoginUIabc" gives login_button_list "abc", and the app name becomes
                // "EVVENIA Test Demo". replace removes every occurrence of the prefix text, not just
                // the leading one.
                String effectiveAppName = appName;
                // This stays "" unless the test prefix matches. switchLoginUI ignores an empty
                // list, so a normal start leaves the login button configuration untouched.
                String login_button_list = "";
                //加载不同的登录界面
                if (!TextUtils.isEmpty(appName)) {
                    if (appName.startsWith("switchLoginUI")) {
                        login_button_list = appName.replace("switchLoginUI", "");
                        effectiveAppName = "EVVENIA Test Demo";
                    }
                }

                // newInstance must come before anything that calls IZTLibBase.getInstance(). Both
                // initQuadaNia and switchLoginUI rely on it.
                IZTLibBase.newInstance(GiantUE4SDKWrapper.gActivity);
                //实现GA回调
                if (gaListener == null) {
                    // The listener wraps cb, so results reach the native side only through the
                    // listener built on the first call.
                    GiantListener giantListener = new GiantListener();
                    giantListener.setNativeResultListener(cb);
                    gaListener = giantListener;
                }
                Log.i(TAG, " java data  from c# gameid =  " + gameId + ",appName = " + effectiveAppName);
                Log.i(TAG, " GiantUE4SDK init , current version = " + SDK_VERSION);
                // Receives effectiveAppName, not the raw appName, so the test prefix never reaches
                // the library as a name.
                IZTLibBase.getInstance().initQuadaNia(gameId, effectiveAppName, isLandscape, gaListener);
                // Runs in the same main-thread task right after initQuadaNia. The instance check
                // inside switchLoginUI therefore sees the instance created above.
                switchLoginUI(login_button_list);
            }
        });
    }

    /**
     * other is forwarded as is, and null or empty becomes "". The first argument to loginQuadaNia is
     * always "".
     */
    public static void login(boolean isautoLogin, final String other) {
        Log.i(TAG,GiantSDK_Version + " Start login " + " isautoLogin = " + isautoLogin + ",other=" + other);
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(other)) {
                    IZTLibBase.getInstance().loginQuadaNia("", other, isautoLogin);
                } else {
                    IZTLibBase.getInstance().loginQuadaNia("", "", isautoLogin);
                }
            }
        });
    }

    /**
     * 扫码登陆
     */
    public static void scanCodeLogin() {
        Log.i(TAG, "   scanCodeLogin  ");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().scanCodeLogin();
            }
        });
    }

    /**
     * Only the five explicit arguments plus the keys parsed from extra reach ZTPayInfo. If extra
     * is malformed, the payment is still sent with whatever fields were parsed before the failure.
     */
    public static void pay(final String zoneId, final String productId, final String productName, final int money, final int exchangeRatio, final String extra) {
        Log.i(TAG, "zoneid = " + zoneId + ",");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                ZTPayInfo info = new ZTPayInfo();
                //从extra 解析出明确的参数来给info
                payExtraParse(info,extra);
                info.setProductId(productId);
                info.setProductName(productName);
                info.setAmount(money);
                info.setZoneId(zoneId);
                info.setExchangeRatio(exchangeRatio);
                IZTLibBase.getInstance().payQuadaNia(info);
            }
        });
    }

    /**
     * Fills info in place and never throws a JSONException out. A null extra leaves info
     * unchanged. An empty string fails in the JSONObject constructor and is caught, so info stays
     * unchanged then as well.
     */
    private static void payExtraParse(ZTPayInfo info,String extra){
        try {
            if(extra == null){
                Log.d(TAG,"extra 为 null");
                return;
            }
            // The keys are checked in a fixed order. For extra
            // {"orderId":"A1","jsonExtra":"{bad"}, orderId is set, then parsing jsonExtra throws,
            // and the catch ends the method with jsonExtra unset.
            JSONObject jObj = new JSONObject(extra);

            if(jObj.has(OPEN_ID)){
                info.setOpenid(jObj.getString(OPEN_ID));
                Log.i(TAG,"openId=" + jObj.getString(OPEN_ID));
            }

            if(jObj.has(CHANNELID)){
                info.setChannelId(jObj.getString(CHANNELID));
                Log.i(TAG,CHANNELID+"=" + jObj.getString(CHANNELID));
            }

            if(jObj.has(CURRENCY)){
                info.setCurrency(jObj.getString(CURRENCY));
                Log.i(TAG,"currency=" + jObj.getString(CURRENCY));
            }

            if(jObj.has(ADAPTER)){
                info.setAdapter(jObj.getString(ADAPTER));
                Log.i(TAG,"adapter=" + jObj.getString(ADAPTER));
            }

            if(jObj.has(ORDERID)){
                Log.i(TAG,ORDERID+"=" + jObj.getString(ORDERID));
                info.setOrderId(jObj.getString(ORDERID));
            }

            if(jObj.has(GAMEID)){
                Log.i(TAG,GAMEID+"=" + jObj.getString(GAMEID));
                info.setGameId(jObj.getString(GAMEID));
            }

            if(jObj.has(ACCOUNT)){
                Log.i(TAG,ACCOUNT+"="+jObj.getString(ACCOUNT));
                info.setAccount(jObj.getString(ACCOUNT));
            }

            if(jObj.has(MONEYNAME)){
                Log.i(TAG,MONEYNAME+"="+jObj.getString(MONEYNAME));
                info.setMoneyName(jObj.getString(MONEYNAME));
            }

            if(jObj.has(CHARNAME)){
                Log.i(TAG,CHARNAME+"="+jObj.getString(CHARNAME));
                info.setCharName(jObj.getString(CHARNAME));
            }

            if(jObj.has(SERVERNAME)){
                Log.i(TAG,SERVERNAME+"="+jObj.getString(SERVERNAME));
                info.setServerName(jObj.getString(SERVERNAME));
            }

            if(jObj.has(EXTRA)){
                Log.i(TAG,EXTRA+"="+jObj.getString(EXTRA));
                info.setExtra(jObj.getString(EXTRA));
            }

            if(jObj.has(JSONEXTRA)){

                // The value is read as a string and then parsed again as JSON. A string field
                // holding text such as "{\"k\":1}" becomes a JSONObject here.
                JSONObject jObjExtra = new JSONObject(jObj.getString(JSONEXTRA));

                info.setJsonExtra(jObjExtra);
                // Logged only after a successful parse, so a bad jsonExtra produces the generic
                // error log instead.
                Log.i(TAG,JSONEXTRA+"="+jObj.getString(JSONEXTRA));
            }



        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"json excepiton");
        }
    }

    public static void switchUser() {
        Log.i(TAG, "switch login start");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().switchAccountQuadaNia();
            }
        });
    }

    public static void userCenter() {
        Log.i(TAG, "userCenter()");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().enterCenterQuadaNia();
            }
        });
    }


    /**
     * Runs synchronously on the caller's thread with no instance check, unlike the guarded methods
     * further down.
     */
    public static boolean hasUserCenter() {
        Log.i(TAG, "hasUserCenter()");
        return IZTLibBase.getInstance().isHasCenterQuadaNia();
    }

    public static boolean hasSwitchUser() {
        Log.i(TAG, "hasSwitchUser()");
        return IZTLibBase.getInstance().isHasSwitchAccountQuadaNia();
    }

    public static boolean hasQuitDialog() {
        Log.i(TAG, "hasQuitDialog()");
        return IZTLibBase.getInstance().isHasQuitDialog();
    }

    public static void quitQuadaNia() {
        Log.i(TAG, " quitQuadaNia");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().quitQuadaNia();
            }
        });
    }

    public static void enableDebugMode() {
        Log.i(TAG, " enableDebugMode ");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().enableDebugMode();
            }
        });
    }

    /**
     * Returns the library's platform number directly, on the caller's thread.
     */
    public static int getPlatformID() {
        Log.i(TAG, "getPlatformID()");
        return IZTLibBase.getInstance().getPlatform();
    }

    public static void setZoneId(final String zoneId) {
        Log.i(TAG, " setZoneId : " + zoneId);
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().setZoneId(zoneId);
            }
        });
    }

    public static void setActivity() {
        Log.i(TAG, " setActivity  ");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().setActivity(GiantUE4SDKWrapper.gActivity);
            }
        });
    }

    public static boolean isLogined() {
        Log.i(TAG, "isLogined()");
        return IZTLibBase.getInstance().isLogined();
    }

    /**
     * extra is converted with getStringToMap on the main thread. A null or empty extra reaches the
     * library as an empty map rather than null.
     */
    public static void loginOkQuadaNia(final String roleId, final String roleName, final String roleLevel,
                                     final String zoneId, final String zoneName, final String extra) {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " loginOkQuadaNia roleId : " + roleId + ",roleName = " + roleName + ",roleLevel = " + roleLevel + ",zoneId = " + zoneId + ",zoneName = " + zoneName);
                IZTLibBase.getInstance().loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, getStringToMap(extra));
            }
        });
    }

    public static void createRoleQuadaNia(final String roleId, final String roleName, final String roleLevel,
                                        final String zoneId, final String zoneName, final String extra) {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " createRoleQuadaNia roleId : " + roleId + ",roleName = " + roleName + ",roleLevel = " + roleLevel + ",zoneId = " + zoneId + ",zoneName = " + zoneName + ",extra =" + extra);
                IZTLibBase.getInstance().createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, getStringToMap(extra));
            }
        });
    }

    /**
     * Note that the parameter order differs from loginOkQuadaNia and createRoleQuadaNia: level
     * comes after zoneName. The order is kept exactly as the library call expects.
     */
    public static void roleLevelUpQuadaNia(final String roleId, final String roleName, final String zoneId,
                                         final String zoneName, final String level, final String extra) {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG, " roleLevelUpQuadaNia roleId : " + roleId + ",roleName = " + roleName + ",zoneId = " + zoneId + ",zoneName = " + zoneName + ",level = " + level);

                IZTLibBase.getInstance().roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, level, getStringToMap(extra));
            }
        });
    }

    public static void showToolBar() {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " showToolBar roleId ");
                IZTLibBase.getInstance().toolBarQuadaNia();
            }
        });
    }

    public static void hideToolBar() {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " hideToolBar roleId ");
                IZTLibBase.getInstance().hideToolBar();
            }
        });
    }

    public static boolean isHasOffelineLogin() {
        Log.i(TAG, "isHasOffelineLogin()");
        return IZTLibBase.getInstance().isHasOfflineLogin();
    }

    public static void offelineLogin() {
        Log.i(TAG, "offelineLogin()");
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " offelineLogin  ");
                IZTLibBase.getInstance().offlineLogin();
            }
        });
    }

    public static boolean isHasRealNameAuth() {
        Log.i(TAG, "isHasRealNameAuth()");
        return IZTLibBase.getInstance().isHasRealNameAuth();
    }

    public static void realNameAuth() {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " realNameAuth  ");
                IZTLibBase.getInstance().realNameAuth();
            }
        });
    }

    /**
     * Forwarded immediately on the caller's thread, unlike the other void methods, which are
     * posted to the main thread.
     */
    public static void onGAEvent( String gameId, String eventType, String eventDetail, int policy, boolean collectBaseData) {
        Log.i(TAG, "gameId=" + gameId +",policyType="+ policy + ",eventType =" + eventType + ",eventData =" + eventDetail);
        IZTLibBase.getInstance().onGAEvent(gameId, eventType, eventDetail, policy, collectBaseData);
    }

    /**
     * Builds JSON text by concatenation. channel, entity and extra_data are inserted unquoted, so
     * their string forms must already be valid JSON values, while token, sign and accid are
     * wrapped in quotes as they are. For example, channel 3 and token t give
     * {"channel":3,"token":"t",...}. extra_data is written last with no trailing comma, which
     * keeps the optional gaplaySign entry in the middle valid.
     */
    public static String getLoginUserInfo() {
        Log.i(TAG, " getLoginUserInfo  ");
        GiantUserInfo gui = IZTLibBase.getInstance().getLoginUserInfo();
        StringBuffer res = new StringBuffer();
        res.append("{");
        res.append("\"channel\":" + gui.getChannel() + ",");
        res.append("\"token\":\"" + gui.getToken() + "\",");
        res.append("\"sign\":\"" + gui.getSign() + "\",");
        res.append("\"accid\":\"" + gui.getAccid() + "\",");
        res.append("\"entity\":" + gui.getEntity() + ",");
        // The field is tested directly but written through its getter. The key appears only when
        // the value is non-empty.
        if (!TextUtils.isEmpty(gui.gaplaySign)) {
            res.append("\"gaplaySign\":\"" + gui.getGaplaySign() + "\",");
        }

        res.append("\"extra_data\":" + gui.getExtraData());
        res.append("}");
        return res.toString();
    }

    /**
     * Overloads login by parameter types: the int form goes to the library's login with a map,
     * while the boolean form goes to loginQuadaNia.
     */
    public static void login(final int type, final String extra) {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " login ,type= " + type + ",extra= " + String.valueOf(extra));
                IZTLibBase.getInstance().login(type, getStringToMap(extra));
            }
        });
    }

    public static void sendMobileCode(final String mobile, final String extra) {
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " sendMobileCode ,mobile = " + mobile);
                IZTLibBase.getInstance().sendMobileCode(mobile, getStringToMap(extra));
            }
        });
    }

    /**
     * 获取gaccountlist
     */
    public static String getGaAccountList() {
        Log.i(TAG, " getGaAccountList ");
        return IZTLibBase.getInstance().getGaAccountList();
    }

    /**
     * 防沉迷（判断实名认证状态）
     *
     * @param userId
     * @param channelId
     * @param account
     */
    public static void checkActived(final String userId, final String channelId, final String account) {
        // The instance check runs on the caller's thread, and the instance is fetched again inside
        // the posted task.
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " checkActived , userId = " + String.valueOf(userId) + ",channelId = " + String.valueOf(channelId) + ",account = " + String.valueOf(account));
                IZTLibBase.getInstance().checkActived(userId, channelId, account);
            }
        });
    }

    /**
     * 显示实名认证提示框
     */
    public static void showActivieView() {
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " showActivieView ");
                IZTLibBase.getInstance().showActiveView();
            }
        });
    }

    public static void closeActiveView() {
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " closeActiveView ");
                IZTLibBase.getInstance().closeActiveView();
            }
        });
    }

    /**
     * Runs synchronously. It returns false when no instance exists, and otherwise returns the
     * library's own result for the named function.
     */
    public static boolean callFunction(final String functionName, final String extra) {
        Log.i(TAG, " CallFunction funtionName = " + functionName + ",extra= " + extra);
        if (!checkIZTLibBase()) {
            return false;
        }
        return IZTLibBase.getInstance().callFunction(functionName, getStringToMap(extra));

    }

    /**
     * 分享
     *
     * @param channelID
     */
    public static void share(final int channelID, final String shareParams, final int shareID) {
        // If the guard fails, the method returns without logging or sharing anything.
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any JSONException, including one from a malformed shareParams string, aborts the
                // whole share after the stack trace is printed; nothing is sent.
                try {
                    Log.i(TAG, "call function share");
                    if (shareParams == null) {
                        Log.e(TAG, "shareParams 为 null");
                        return;
                    }
                    JSONObject jObj = new JSONObject(shareParams);
                    GAShareParams shareParamsWrapper = new GAShareParams();
                    if (jObj.has("title")) {
                        shareParamsWrapper.setTitle(jObj.getString("title"));
                    }
                    if (jObj.has("text")) {
                        shareParamsWrapper.setText(jObj.getString("text"));
                    }

                    if (jObj.has("targetUrl")) {
                        shareParamsWrapper.setTargetUrl(jObj.getString("targetUrl"));
                    }
                    if (jObj.has("image")) {
                        String image = jObj.getString("image");
                        if (image.startsWith("http://") || image.startsWith("https://")) {
                            Log.i(TAG, "http  pic");
                            shareParamsWrapper.setObjMedia(jObj.getString("image"));
                        } else {
                            Log.i(TAG, "localPic");
                            shareParamsWrapper.setObjMedia(new File(jObj.getString("image")));
                        }
                    }

                    if (jObj.has("extra")) {
                        // extra must be a nested JSON object. If it is a plain string,
                        // getJSONObject throws and the catch skips the share entirely.
                        JSONObject jsonObjectExtra = jObj.getJSONObject("extra");
                        if (jsonObjectExtra != null) {
                            // Values keep their parsed JSON types, such as Integer, Boolean,
                            // String or nested JSONObject. The map is filled in the object's key
                            // order.
                            Map<String, Object> extra = new HashMap();
                            Iterator keys = jsonObjectExtra.keys();
                            while (keys.hasNext()) {
                                // 获取key
                                String key = (String) keys.next();
                                // 根据key获取value, value的类型可以是int, double, boolean, json, string  具体类型可以查看json中的键值对
                                Object value = jsonObjectExtra.get(key);
                                Log.i("giant", key + ":" + value);

                                extra.put(key, value);
                            }
                            shareParamsWrapper.setExtraMap(extra);
                        } else {
                            Log.i(TAG, "extra 为 null");
                        }
                    }

                    IZTLibBase.getInstance().share(GiantUE4SDKWrapper.gActivity, channelID, shareParamsWrapper, shareID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Parses shareParams exactly as share does, but passes no channel and calls the library's
     * shareWithUI, with shareID as the last argument.
     */
    public static void shareWithUI(final String shareParams, final int shareID) {

        Log.i(TAG, "shareWithUI() ,shareParams =" + shareParams + ",type= " + shareID);
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "call function shareWithUI");
                    if (shareParams == null) {
                        Log.e(TAG, "shareParams 为 null");
                        return;
                    }
                    JSONObject jObj = new JSONObject(shareParams);
                    GAShareParams shareParamsWrapper = new GAShareParams();
                    if (jObj.has("title")) {
                        shareParamsWrapper.setTitle(jObj.getString("title"));
                    }

                    if (jObj.has("text")) {
                        shareParamsWrapper.setText(jObj.getString("text"));
                    }

                    if (jObj.has("targetUrl")) {
                        shareParamsWrapper.setTargetUrl(jObj.getString("targetUrl"));
                    }
                    if (jObj.has("image")) {
                        String image = jObj.getString("image");
                        if (image.startsWith("http://") || image.startsWith("https://")) {
                            Log.i(TAG, "http pic");
                            shareParamsWrapper.setObjMedia(jObj.getString("image"));
                        } else {
                            Log.i(TAG, "local pictrue");
                            shareParamsWrapper.setObjMedia(new File(jObj.getString("image")));
                        }
                    }

                    // As in share, extra that is not a nested object throws here and cancels the
                    // share.
                    if (jObj.has("extra")) {
                        JSONObject jsonObjectExtra = jObj.getJSONObject("extra");
                        if (jsonObjectExtra != null) {
                            Map<String, Object> extra = new HashMap();
                            Iterator keys = jsonObjectExtra.keys();
                            while (keys.hasNext()) {
                                // 获取key
                                String key = (String) keys.next();
                                // 根据key获取value, value的类型可以是int, double, boolean, json, string  具体类型可以查看json中的键值对
                                Object value = jsonObjectExtra.get(key);
                                Log.i("giant", key + ":" + value);

                                extra.put(key, value);
                            }
                            shareParamsWrapper.setExtraMap(extra);
                        } else {
                            Log.i(TAG, "extra 为 null");
                        }
                    }
                    IZTLibBase.getInstance().shareWithUI(GiantUE4SDKWrapper.gActivity, shareParamsWrapper, shareID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //截图
    public static String screenshotShare(int top, int left, int width, int height) {

        Log.i(TAG, "call function screenshotShare");

        if (!checkIZTLibBase())
            return "";

        return IZTLibBase.getInstance().screenshotShare(GiantUE4SDKWrapper.gActivity, top, left, width, height);

    }

    public static void pushBindAccount(final String openId) {
        Log.i(TAG, "pushBindAccount");
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().bindAccount(openId);
            }
        });
    }

    /**
     * loginParameter uses the "k=v&k2=v2" form parsed by getStringToMap, not JSON.
     */
    public static void funLogin(final String loginParameter) {
        Log.i(TAG, "funLogin loginParamter = " + loginParameter);
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().funLogin(getStringToMap(loginParameter));
            }
        });
    }

    public static void setLocalLanguage(final String language) {
        Log.i(TAG, "setLocalLanguage language = " + language);
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().setLocalLanguage(language);
            }
        });
    }


    public static void openBaseWeb(final String url) {
        Log.i(TAG, "openBaseWeb url = " + url);
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().openBaseWeb(url);
            }
        });
    }

    public static void bindLocalNotification(final String extra) {
        Log.i(TAG, "bindLocalNotification extra = " + extra);
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().bindLocalNotification(getStringToMap(extra));
            }
        });
    }

    public static void joinQQGroup() {
        Log.i(TAG, "joinQQGroup ");
        if (!checkIZTLibBase())
            return;
        GiantUE4SDKWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IZTLibBase.getInstance().joinQQGroup();
            }
        });
    }

    /**
     * The guard runs before the log line, so nothing is logged when no instance exists.
     */
    public static boolean isHasJoinQQGroup() {
        if (!checkIZTLibBase())
            return false;
        Log.i(TAG, "isHasJoinQQGroup ");
        return IZTLibBase.getInstance().isHasJoinQQGroup();
    }





    /**
     * Called only from initGA's main-thread task. It writes the list under the user-info key
     * config.login_button_list and does nothing for an empty list.
     */
    private static void switchLoginUI(final String login_button_list) {
        Log.i(TAG, "switchLoginUI extra = " + login_button_list);
        if (!checkIZTLibBase())
            return;
        if (TextUtils.isEmpty(login_button_list))
            return;
        IZTLibBase.getUserInfo().set("config.login_button_list", login_button_list);
    }


    //为了检测调用 IZTLibBase
    private static boolean checkIZTLibBase(){
        // Every guarded method relies on this null check to skip work silently, with only this
        // error log, when the library has no instance.
        if(IZTLibBase.getInstance() == null){
            Log.e(TAG,"checkIZTLibBase: iztLibBase is null");
            return false;
        }
        return true;
    }

    //防止为null
    public static Map getStringToMap(String str) {
        Map map = new HashMap(16);
        // This log line uses the funLogin label for every caller, not only funLogin.
        Log.e(TAG, "funLogin: " + str);
        if (str != null && str.length() > 0) {
            try {
                // The escaped ampersand is treated as a literal &. An empty segment from
                // "a=1&&b=2" adds an entry with an empty key and an empty value.
                String[] pairs = str.split("\\&");
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    if (keyValue != null && keyValue.length > 1) {
                        map.put(keyValue[0], keyValue[1]);
                    } else {
                        map.put(keyValue[0], "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}
