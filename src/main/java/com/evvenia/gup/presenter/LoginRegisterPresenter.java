/*
 * Sends the SMS-code request, the password login and the mobile-code register/login as
 * asynchronous POSTs, and each has an overload that defaults to GiantInvocation.UI. Every request
 * method builds a parameter map, attaches a header and enqueues a ResponseCallback, whose handlers
 * then branch on the invocation mode captured from the call. In UI mode, results go to the
 * attached LoginRegisterView, and failures are first recorded through GupAPiBuriedPoint with a
 * code for that request. In INTERFACE mode, no view is needed, and results go out through
 * IZTLibBase messages, ZTLibGiant.sendGiantMessage or GiantUtil.loginSuccessData.
 */
package com.evvenia.gup.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录&&注册时候presenter
 */

public class LoginRegisterPresenter extends MvpBasePresenter<LoginRegisterView> {

    /**
     * 手机号注册登录
     *
     * @param mobile      手机号
     * @param captcha     短信验证码
     * @param countryCode
     * @param extra
     */
    public void mobileRegister(String mobile, String captcha, String countryCode, String extra) {
        // Screen callers get UI mode, so nothing is sent unless a view is attached, and responses
        // go back to that view.
        mobileRegister(GiantInvocation.UI, mobile, captcha, countryCode, extra);
    }

    public void getVerifierCode(String mobile, String type, String countryCode) {

        // UI-mode entry point for the code request, the same pattern as the four-argument
        // mobileRegister overload.
        getVerifierCode(GiantInvocation.UI, mobile, type, countryCode);
    }

    /**
     * 获取验证码
     *
     * @param mobile
     * @param type
     * @param countryCode
     */
    public void getVerifierCode(GiantInvocation invocation, String mobile, String type, String countryCode) {
        // The detached-view guard applies only to UI mode; an INTERFACE call goes ahead without a
        // view because its results never touch the view.
        if (!isViewAttached() && invocation.equals(GiantInvocation.UI)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        // A null or empty country code falls back to "86", so countryCode "" sends nationcode=86
        // while "852" is sent unchanged; the login and register requests omit nationcode instead.
        params.put("nationcode", TextUtils.isEmpty(countryCode) ? "86" : countryCode);
        // Unlike the login and register requests, this one uses the plain requestHeader(null) in
        // both modes.
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA)
                .addParams(params).addHeader(GiantRequest.requestHeader(null));
        builder.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    Log.d("send", code + "");
                    // INTERFACE success is reported as message 53 with errcode 0 and the response
                    // JSON attached.
                    ZTMessage message = new ZTMessage();
                    message.errcode = 0;
                    message.setJson_obj(data);
                    IZTLibBase.getInstance().sendMessage(53, message);
                } else {
                    // The view may detach while the request is in flight, so getView() is checked
                    // again before each callback reaches it.
                    if (getView() != null) {
                        getView().onSuccess(data, authCode);
                    }
                }

            }


            @Override
            public void onFailure(int code, String content, JSONObject data) {
                // For a server failure that carries a body, INTERFACE mode drops the body and
                // sends only the text under the "failure" key, with errcode -1.
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    Log.d("send", code + ",content=" + content);
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    message.put("failure", content);
                    IZTLibBase.getInstance().sendMessage(53, message);
                    return;
                } else {
                    // UI failures are recorded under "10005" with the message before being
                    // forwarded; all three failure handlers of this request use that code.
                    GupAPiBuriedPoint.sdkBuriedPoint("10005", "" + content);
                    if (getView() != null) {
                        getView().onFailure(code, content, data);
                    }
                }

            }

            // A failure without a response body follows the same split but calls the two-argument
            // view overload.
            @Override
            public void onFailure(int code, String content) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    Log.d("send", code + ",content=" + content);
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    message.put("failure", content);
                    IZTLibBase.getInstance().sendMessage(53, message);
                    return;
                } else {
                    GupAPiBuriedPoint.sdkBuriedPoint("10005", "" + content);
                    if (getView() != null) {
                        getView().onFailure(code, content);
                    }
                }
            }

            @Override
            public void onNetErrorResponse(Throwable exception) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    Log.d("send", "onNetErrorResponse=" + exception.getMessage());
                    // Network errors send message 53 with errcode -1 and no "failure" entry,
                    // unlike the two failure handlers above.
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    IZTLibBase.getInstance().sendMessage(53, message);
                    return;
                } else {
                    GupAPiBuriedPoint.sdkBuriedPoint("10005", "网络异常");
                    if (getView() != null) {
                        getView().onNetError(exception);
                    }
                }
            }
        });

    }

    /**
     * 密码登录
     *
     * @param account     账号
     * @param password    密码
     * @param captcha_id  图形验证码 id
     * @param input       图形验证码
     * @param countryCode 国际码
     * @param channelId   渠道 id
     */
    public void passportLogin(String account, String password, String captcha_id,
                              String input, String countryCode, String channelId) {
        // Delegates in UI mode, so a detached view cancels the login before any request is built.
        passportLogin(GiantInvocation.UI, account, password, captcha_id, input, countryCode, channelId);
    }

    public void passportLogin(GiantInvocation invocation, String account, String password, String captcha_id,
                              String input, String countryCode, String channelId) {
        if (!isViewAttached() && invocation.equals(GiantInvocation.UI)) {
            return;
        }

        Map<String, Object> params = new HashMap<>(16);
        params.put("account", account);
        params.put("password", password);


        // The captcha pair is sent only when both the id and the input are non-empty; an id with a
        // blank input sends neither.
        if (!TextUtils.isEmpty(captcha_id)) {
            if (!TextUtils.isEmpty(input)) {
                params.put("captcha[id]", captcha_id);
                params.put("captcha[input]", input);
            }
        }

        // Concatenating with "" turns any value, null included, into a String, so channel_id is
        // skipped only when that string is empty.
        String platform = "" + IZTLibBase.getInstance().getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            params.put("channel_id", platform);
        }
        // ad_id is read from the stored user info under "config.ad_id" and is left out when null
        // or empty.
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("nationcode", countryCode);
        }
        // channel_login is sent on every login, taken from GiantRequest.CHANNEL_LOGIN.
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // INTERFACE calls get the INTERFACE variant of the request header, and UI calls get the
        // same header as the code request.
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_LOGIN).addParams(params)
                .addHeader(invocation.equals(GiantInvocation.INTERFACE) ?
                        GiantRequest.requestHeader(GiantInvocation.INTERFACE, null) :
                        GiantRequest.requestHeader(null));


        builder.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    Log.d("onSuccess", "interface onsuccess ");
                    if (!TextUtils.isEmpty(data.toString())) {
                        // INTERFACE success is handed to GiantUtil.loginSuccessData with the host
                        // context, which must be an Activity or the cast throws
                        // ClassCastException.
                        GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), data, authCode);
                    }


                } else {
                    // UI success calls onRegisterSuccess, the same view method that mobileRegister
                    // uses, so the view handles both logins the same way.
                    if (getView() != null) {
                        getView().onRegisterSuccess(data, authCode);
                    }
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    // In INTERFACE mode a server failure is passed on as code -1 with the server
                    // text.
                    ZTLibGiant.sendGiantMessage(-1, content);
                } else {
                    //登录失败埋点
                    GupAPiBuriedPoint.sdkBuriedPoint("10007", "" + content);
                    if (getView() != null) {
                        getView().onFailure(code, content);
                    }
                }

            }

            @Override
            public void onNetErrorResponse(Throwable exception) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    // Network errors use code -4, with the text built by
                    // GiantRequestApi.getNetError from the exception.
                    ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(exception));

                } else {
                    //登录失败埋点
                    GupAPiBuriedPoint.sdkBuriedPoint("10007", "网络异常");
                    if (getView() != null) {
                        getView().onNetError(exception);
                    }
                }
            }
        });

    }

    /**
     * 手机号注册登录
     *
     * @param invocation
     * @param mobile
     * @param captcha
     * @param countryCode
     * @param extra
     */
    public void mobileRegister(GiantInvocation invocation, String mobile, String captcha, String countryCode, String extra) {
        // Same guard and mode split as passportLogin, but the form carries mobile and captcha
        // instead of account and password, and it has no image-captcha pair.
        if (!isViewAttached() && invocation.equals(GiantInvocation.UI)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        String platform = "" + IZTLibBase.getInstance().getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            params.put("channel_id", platform);
        }
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }

        // An empty country code is omitted here rather than defaulted to "86" as in
        // getVerifierCode.
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("nationcode", countryCode);
        }
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_MOBILEREGISTER).addParams(params)
                .addHeader(invocation.equals(GiantInvocation.INTERFACE) ?
                        GiantRequest.requestHeader(GiantInvocation.INTERFACE, null) :
                        GiantRequest.requestHeader(null));
        builder.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    Log.d("onSuccess", "interface onsuccess ");
                    if (!TextUtils.isEmpty(data.toString())) {
                        // Same INTERFACE success path as passportLogin, including the cast of the
                        // host context to Activity.
                        GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), data, authCode);
                    }

                } else {
                    if (getView() != null) {
                        getView().onRegisterSuccess(data, authCode);
                    }
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    ZTLibGiant.sendGiantMessage(-1, content);
                } else {
                    // UI failures of this request are recorded under "10006", where password login
                    // uses "10007".
                    GupAPiBuriedPoint.sdkBuriedPoint("10006", "" + content);
                    if (getView() != null) {
                        getView().onFailure(code, content);
                    }
                }
            }

            @Override
            public void onNetErrorResponse(Throwable exception) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {//interface
                    ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(exception));
                } else {
                    // Network errors are recorded with the fixed text "网络异常" instead of the
                    // exception message.
                    GupAPiBuriedPoint.sdkBuriedPoint("10006", "网络异常");
                    if (getView() != null) {
                        getView().onNetError(exception);
                    }
                }
            }
        });
    }

}
