/*
 * Builds and posts three passport login requests through ZTHttpService, each answered
 * asynchronously to the caller's ResponseCallback. Every body starts from commonParams (channel,
 * optional ad id, channel_login) and adds its own fields. Guest and auto login also add optional
 * extras and put the caller's invocation into the request header. Auto login carries the auth code
 * only in the header, never in the body.
 */
package com.evvenia.gup.mvpmodel;

import android.content.Context;
import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;
import java.util.Map;

/**
 * The passport requests behind guest login, auto login by auth code and one-key login.
 */
public class ApiModel {
    /**
     * Single shared instance; the class keeps no state between calls.
     */
    private static final ApiModel INSTANCE = new ApiModel();

    public static ApiModel getInstance() {
        return INSTANCE;
    }

    /** visitorAccount: the visitor account saved from an earlier guest login ("" for a new one). */
    public void guestLogin(GiantInvocation invocation, Context context, String visitorAccount, String extra1,
                           String extra2, ResponseCallback callback) {
        Map<String, Object> params = commonParams();
        // A null or empty visitor account sends no account field, which is how a new visitor is
        // requested.
        if (!TextUtils.isEmpty(visitorAccount)) {
            params.put("account", visitorAccount);
        }
        putExtras(params, extra1, extra2);
        ZTHttpService.post().url(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN).addParams(params)
                .addHeader(GiantRequest.requestHeader(invocation, null)).enqueue(callback);
    }

    public void autoLoginAuth(GiantInvocation invocation, String authCode, String extra1, String extra2,
                              ResponseCallback callback) {
        Map<String, Object> params = commonParams();
        // The body holds only the common fields and extras; the auth code travels in the header
        // built below.
        putExtras(params, extra1, extra2);
        ZTHttpService.post().url(GiantConsts.Url.REQ_URL_POST_AUTO_LOGIN).addParams(params)
                .addHeader(GiantRequest.requestHeader(invocation, authCode)).enqueue(callback);
    }

    public void oneKeyLogin(String token, String accessToken, String openid, ResponseCallback callback) {
        Map<String, Object> params = commonParams();
        params.put("token", token);
        params.put("access_token", accessToken);
        params.put("openid", openid);
        // No invocation or auth code here, so the one-argument header form is used.
        ZTHttpService.post().url(GiantConsts.Url.REQ_URL_POST_ONEKEY_LOGIN).addParams(params)
                .addHeader(GiantRequest.requestHeader(null)).enqueue(callback);
    }

    private static Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<>();
        // The platform number is turned into a string by concatenation. ad_id is added only when
        // the user info holds a non-empty value.
        params.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        return params;
    }

    /**
     * Null or empty extras are left out instead of being sent as empty fields.
     */
    private static void putExtras(Map<String, Object> params, String extra1, String extra2) {
        if (!TextUtils.isEmpty(extra1)) {
            params.put("extra1", extra1);
        }
        if (!TextUtils.isEmpty(extra2)) {
            params.put("extra2", extra2);
        }
    }
}
