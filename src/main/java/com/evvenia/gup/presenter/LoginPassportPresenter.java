/*
 * Sends passport (account and password) logins directly through ZTHttpService and guest logins
 * through ApiModel, forwarding each result to the attached LoginPassportView. Each failure,
 * network error or verification callback first records an sdkBuriedPoint event: code 10007 for
 * passport and 10002 for guest. The view is then notified if it is still present.
 */
package com.evvenia.gup.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPassportPresenter extends MvpBasePresenter<LoginPassportView> {

    public void passportLogin(String userName, String password, String captchaId, String
            captchaInput, String authExtra1, String authExtra2) {
        // Nothing is sent without an attached view, since every outcome is delivered only to the
        // view.
        if (!isViewAttached()) {
            return;
        }
        //包含的参数{"account"=>"userName","password"=>"password"}
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", userName);
        params.put("password", password);
        // Captcha fields are sent only as a pair. If either is empty, both are left out, so a
        // first attempt posts just the account, password and channel fields.
        if (!TextUtils.isEmpty(captchaId) && !TextUtils.isEmpty(captchaInput)) {
            params.put("captcha[id]", captchaId);
            params.put("captcha[input]", captchaInput);
        }
        // channel_id and ad_id are added only when non-empty, while channel_login is always
        // included.
        String platform = "" + IZTLibBase.getInstance().getPlatform();
        if(!TextUtils.isEmpty(platform)) {
            params.put("channel_id", platform);
        }
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if(!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        ZTPostBuilder builder = ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_LOGIN)
                .addParams(params);
        // Unlike guestLogin, this request bypasses ApiModel and is posted straight to the login
        // URL with the shared request headers.
        builder.addHeader(GiantRequest.requestHeader(null)).enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (getView() != null) {
                    getView().onSuccess(data, authCode);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The event is recorded even if the view has detached; only the view notification
                // is guarded.
                GupAPiBuriedPoint.sdkBuriedPoint("10007", "" + msg);
                if (getView() != null) {
                    getView().onFailure(code, msg);
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                GupAPiBuriedPoint.sdkBuriedPoint("10007", "网络异常");
                if (getView() != null) {
                    getView().onNetError(error);
                }
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                // The status code is folded into the event text, so code 5 is recorded as
                // "code-5".
                GupAPiBuriedPoint.sdkBuriedPoint("10007", "code-" + code);
                if (getView() != null) {
                    getView().onVerificationImage(code, data);
                }
            }
        });
    }

    /**
     * Same guest-login flow as the account-switch presenter, except the sdkBuriedPoint event is
     * recorded before the view check, so it is logged even after the view detaches.
     */
    public void guestLogin(Context context, String authToken, String authExtra1, String authExtra2) {
        if (!isViewAttached()) {
            return;
        }
        ApiModel.getInstance().guestLogin(GiantInvocation.UI, context, authToken, authExtra1, authExtra2, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (getView() != null) {
                    getView().onGuestSuccess(data, authCode);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                GupAPiBuriedPoint.sdkBuriedPoint("10002", "" + msg);
                if (getView() != null) {
                    getView().onGuestFailure(code, msg);
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                GupAPiBuriedPoint.sdkBuriedPoint("10002", "网络异常");
                if (getView() != null) {
                    getView().onGuestNetError(error);
                }
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                GupAPiBuriedPoint.sdkBuriedPoint("10002", "code-" + code);
                if (getView() != null) {
                    getView().onGuestVerificationImage(code, data);
                }
            }
        });
    }
}
