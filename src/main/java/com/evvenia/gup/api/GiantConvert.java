/*
 * Completes a channel login. convertAccountLogin posts platform, device, ad and promoter fields
 * plus the caller's extras to the channel-login URL, and a successful HTTP reply goes to
 * convertSuccess. convertSuccess checks the reply's code and may open the privacy page on a first
 * overseas login. sendSuccessMessage then parses the reply, stores the account in the shared user
 * info and sends the login message, before the toast and the LoginConvertView callback run.
 * Non-zero codes and unreadable replies send a LOGIN message with errcode -1, while an HTTP
 * failure only reports its status to the view.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.GupAPiBuriedPoint;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.widget.GiantToast;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantConvert {
    /**
     * accountBean is used only after a successful reply, for the toast's text and type.
     */
    public static void convertAccountLogin(final Activity activity, final AccountBean accountBean, HashMap<String, Object> params) {
        Map<String, String> param = new HashMap<>();
        param.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        param.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        param.put("verify_type", "offline_sign,http_token");
        param.put("os_type", "android");
        param.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        param.put("device_udid", ZTDeviceUtil.getDeviceUdid(activity));
        // adapter, ad_id and promoter_id are sent only when they are non-empty.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            param.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        final String adid = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adid)) {
            param.put("ad_id", adid);
        }
        ZTPromoterUtils.getInstance();
        ZTPromoterUtils.init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            param.put("promoter_id", promoterId);
        }

        // Caller entries are added after the base fields, so a key such as "game_id" replaces the
        // built one. Each value is turned into text with "" +, so only empty strings are skipped,
        // and a null value is sent as "null".
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty("" + params.get(key))) {
                    param.put(key, "" + params.get(key));
                }
            }
        }
        ZTHttpService.post()
                .url(GiantConsts.Url.GIANT_URL_CHANNEL_LOGIN)
                .addParams(param).addHeader(GiantRequest.requestConvertHeader(null))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String content) {
                        convertSuccess(GiantInvocation.UI, activity, jsonObject, accountBean);
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // An HTTP failure records buried point "10009" with the body and passes
                        // the status code to the view, but sends no LOGIN message.
                        GupAPiBuriedPoint.sdkBuriedPoint("10009", content + "");
                        if(activity instanceof LoginConvertView) {
                            setLoginConvertCallback((LoginConvertView)activity, statusCode);
                        }
                        GLog.e("convertAccountLogin_onFailure", "statusCode = " + statusCode + ",  content = " + content);
                    }
                });
    }

    public static void convertSuccess(GiantInvocation invocation, final Activity activity, JSONObject jsonObject, final AccountBean accountBean) {
        try {
            // A reply without "code" keeps -1 and takes the failure branch.
            int result = -1;
            if (jsonObject.has("code")) {
                result = jsonObject.getInt("code");
            }
            if (result == 0) {

                //第一次登录，如果是海外，展示隐私政策
                if( !ZTSharedPrefs.getBoolean(activity, "first_login_privacy") &&
                        invocation.equals(GiantInvocation.UI)) {
                    Log.d("giant", "onLoginComplete: first login show privacy");
                    String privacyChina = IZTLibBase.getUserInfo().get("privacy_china");
                    String privacyOversea = IZTLibBase.getUserInfo().get("privacy_oversea");

                    // The first clause is implied by the second and third, so this holds exactly
                    // when isOverseas() is true and privacy_oversea is "1". For example, overseas
                    // with privacy_oversea "0" does not open the page.
                    if ( (ZTGiantTools.isOverseas() || !"1".equals(privacyChina)) &&
                            ZTGiantTools.isOverseas() && "1".equals(privacyOversea) ) {
                        Log.d("giant", "convertSuccess:isOverseas- true");
                        Intent intent = new Intent();
                        // If this activity cannot be started, the exception reaches the outer
                        // catch and no login message is sent.
                        intent.setClassName(activity, "com.evvenia.abroadgup.ui.GupUserAgreementActivity");
                        intent.putExtra("type", "privacy");
                        activity.startActivity(intent);
                        ZTSharedPrefs.putPair(activity, "first_login_privacy", true);
                    }
                }

                // The login message goes out before the toast and the view callback; a response
                // that cannot be read as a login has sent a failure instead and stops here.
                if (!sendSuccessMessage(activity, jsonObject)) {
                    return;
                }

                // Toasts must be shown on the main thread, so a call from another thread is posted
                // with runOnUiThread.
                if (invocation.equals(GiantInvocation.UI)) {
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType());
                            }
                        });
                    } else {
                        GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType());
                    }
                }
                if(activity instanceof LoginConvertView) {
                    // result is 0 here, so the view gets loginConvertSuccess.
                    setLoginConvertCallback((LoginConvertView)activity, result);
                }
            } else {
                // A non-zero code such as 1001 sends LOGIN with errcode -1 and calls
                // loginConvertFailure(1001) on a LoginConvertView.
                sendFailedMessage(activity, result);
                GLog.e("convertAccountLogin_onSuccess", "code = " + result + ",  jsonObject = " + jsonObject.toString());
            }
        } catch (Exception e) {
            // A non-integer "code" or any other throw ends here without sending a login message.
            e.printStackTrace();
        }
    }

    /**
     * Sends message 25 when the stored login way is 25, otherwise message 1. msg may be null (see
     * setMsgInfo) and is passed on as is. A response without a readable entity sends the failure
     * message instead and returns false.
     */
    private static boolean sendSuccessMessage(Activity activity, JSONObject json) {//登录成功，发消息

        Gson gson = new Gson();
        try {
            ConvertAccountBean convertAccountBean = gson.fromJson(json.toString(), ConvertAccountBean.class);
            ZTBaseUtils.bindAccount(convertAccountBean.entity.openid);
            // User info is stored before setMsgInfo runs, so accid, token and account stay set
            // even when the anti-addiction check yields a null message.
            setUserInfo(activity, convertAccountBean, json);
            ZTMessage msg = setMsgInfo(activity, convertAccountBean, json);

            if (ZTSharedPrefs.getInt(activity,
                    "giant_user_login_ways")
                    == 25) {
                ZTLibGiant.getInstance().sendMessage(ZTConsts.Message.SCAN_CODE_LOGIN, msg);
            } else {
                ZTLibGiant.getInstance().sendMessage(ZTConsts.Message.LOGIN, msg);
            }
            // Reached only after the message has been sent, and the completion callback always
            // gets 0 here.
            GiantSdkApi.getInstance().onLoginConvertComplete(activity, 0, convertAccountBean);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sendFailedMessage(activity, -1);
            return false;
        }
    }

    /**
     * Does the same parse and user-info writes as a successful login, but without bindAccount,
     * messages or callbacks. Returns null when the reply cannot be parsed or has no entity, or
     * when the anti-addiction check rejects it.
     */
    public static ZTMessage getZTMessage(Activity activity, JSONObject json) {
        Gson gson = new Gson();
        try {
            ConvertAccountBean convertAccountBean = gson.fromJson(json.toString(), ConvertAccountBean.class);
            setUserInfo(activity, convertAccountBean, json);
            return setMsgInfo(activity, convertAccountBean, json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null before building anything when loginAntiAddictionResponse rejects the reply, and
     * callers pass that null on as the message.
     */
    private static ZTMessage setMsgInfo(Activity activity, ConvertAccountBean convertAccountBean, JSONObject json) {
        if (!GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(json)) {
            return null;
        }
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        // A failing put, such as an entity that is not a JSON object, stops the filling, but the
        // partly filled message is still returned with errcode 0.
        try {
            msg.put("account", convertAccountBean.entity.account);
            msg.put("token", convertAccountBean.token);
            msg.put("accid", convertAccountBean.entity.openid);
            msg.put("channel", IZTLibBase.getInstance().getPlatform());
            // mobile_type and device_type both carry the device model.
            msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            // type is the saved user level from preferences, not a value from the reply.
            msg.put("type", ZTSharedPrefs.getInt(activity, GiantConsts.UserInfo.GIANT_USER_LEVEL));

            if (json.has("entity")) {
                msg.put("entity", json.getJSONObject("entity"));
            }
            if (json.has("extra_data")) {
                msg.put("extra_data", json.getJSONObject("extra_data"));
            }

            //切换账号的sign
            if (!TextUtils.isEmpty(convertAccountBean.sign)) {
                msg.put("sign", convertAccountBean.sign);
            }
            String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            // gaplaySign and the decrypted saved view name are added only when the
            // gaplaySignSwitch setting is "1" and the reply has gaplaySign. setUserInfo applies
            // the same rule.
            if (!TextUtils.isEmpty(gaplaySignSwitch) && "1".equals(gaplaySignSwitch) && json.has("gaplaySign")) {
                msg.put("gaplaySign", json.optString("gaplaySign"));//gaplaySign
                msg.put("viewName", AESUtils.decrypt(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME)));//viewName
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Writes the account into the same shared user-info store this file reads game_id and settings
     * from. Only JSONException is caught here, so a missing entity throws NullPointerException out
     * to the caller.
     */
    private static void setUserInfo(Activity activity, ConvertAccountBean convertAccountBean, JSONObject json) {
        try {
            GiantSDKLog.getInstance().d("setUserInfo", "ACCID:" + convertAccountBean.entity.openid);
            IZTLibBase.getUserInfo().set("accid", convertAccountBean.entity.openid);
            IZTLibBase.getUserInfo().set("token", convertAccountBean.token);
            IZTLibBase.getUserInfo().set("account", convertAccountBean.entity.account);

            // entity and extra_data are stored as JSON text, while setMsgInfo puts them in as
            // objects.
            if (json.has("entity")) {
                IZTLibBase.getUserInfo().set("entity", json.getJSONObject("entity").toString());
            }
            if (json.has("extra_data")) {
                IZTLibBase.getUserInfo().set("extra_data", json.getJSONObject("extra_data").toString());
            }
            //切换账号的sign
            if (!TextUtils.isEmpty(convertAccountBean.sign)) {
                IZTLibBase.getUserInfo().set("sign", convertAccountBean.sign);
            }

            String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            if (!TextUtils.isEmpty(gaplaySignSwitch) && "1".equals(gaplaySignSwitch) && json.has("gaplaySign")) {
                IZTLibBase.getUserInfo().set("gaplaySign", json.optString("gaplaySign"));//gaplaySign
                IZTLibBase.getUserInfo().set("viewName", AESUtils.decrypt(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME)));//viewName
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message always has errcode -1, and result reaches only the view. For example, -1 from a
     * parse failure becomes loginConvertFailure(-1).
     */
    private static void sendFailedMessage(Activity activity, int result) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(ZTConsts.Message.LOGIN, msg);
        if(activity instanceof LoginConvertView) {
            setLoginConvertCallback((LoginConvertView)activity, result);
        }
    }

    /**
     * 0 means success, and every other value, including HTTP status codes from onFailure, is
     * passed to loginConvertFailure.
     */
    private static void setLoginConvertCallback(LoginConvertView loginConvertView, int result) {
        if(result == 0) {
            loginConvertView.loginConvertSuccess();
        }else {
            loginConvertView.loginConvertFailure(result);
        }

    }
}
