/*
 * Runs the email sign-in screen as a sequence that shares the email, loginData and authCode
 * fields. verifyEmail stores the address and sends the view to login or to the new-account path;
 * every later request uses that address. Registration keeps the answer and its auth code without
 * reporting them. setNewAccountPassword sends that code in the header, and only when it succeeds
 * does notifyLoginSuccess save and report the account. The static post helper is shared with the
 * other email presenters.
 */
package com.evvenia.gup.oversea.mvppresenter;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.oversea.mvpview.EmailLoginView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Email sign-in: address lookup, password login, and for a new address captcha, registration and
 * password set. Every login is saved and reported to the game through GiantUtil (message 1).
 */
public class EmailLoginPresenter extends MvpBasePresenter<EmailLoginView> {

    /**
     * Set by verifyEmail; every later request in the flow sends it.
     */
    private String email;
    // Login answer of the account registered at step 3, reported by notifyLoginSuccess.
    private JSONObject loginData;
    /**
     * Taken from the registration answer's authcode header, then used as setNewAccountPassword's
     * header and in the final save.
     */
    private String authCode;

    public EmailLoginPresenter(EmailLoginView view) {
        attachView(view);
    }

    public void verifyEmail(String email) {
        this.email = email;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        // No auth code is sent because nobody is logged in yet.
        post(GiantConsts.Url.REQ_URL_POST_EMAIL_CHECK, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() == null) return;
                // An unregistered address, or an answer without data, leads to the new-account
                // path.
                if (data != null && data.optBoolean("registered")) {
                    getView().switchToLogin();
                } else {
                    getView().emailNeedBindAccount();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A lookup failure is shown through registerFailed; there is no separate check
                // error.
                if (getView() != null) getView().registerFailed(msg);
            }
        });
    }

    public void getCaptcha() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("type", "register");
        post(GiantConsts.Url.REQ_URL_POST_EMAIL_CAPTCHA, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() != null) getView().getCaptchaSuccess(data.optString("countdown", "60"));
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().getCaptchaFailed(msg);
            }
        });
    }

    public void emailLogin(String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("password", password);
        // channel_login is sent only with requests whose answer is a login.
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        post(GiantConsts.Url.REQ_URL_POST_EMAIL_LOGIN, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() == null) return;
                getView().loginSuccess();
                // The view is told first; then the account is saved and reported with the header
                // auth code, which arrives in msg.
                GiantUtil.loginSuccessData(GiantInvocation.UI, getView().getActivity(), data, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().loginFailed(msg);
            }
        });
    }

    public void registerEmailAccount(String captcha) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("captcha", captcha);
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        post(GiantConsts.Url.REQ_URL_POST_EMAIL_REGISTER, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // Stored before the view check, so the registration survives a detached screen;
                // nothing reaches the game yet.
                loginData = data;
                authCode = msg;
                if (getView() != null) getView().registerSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().registerFailed(msg);
            }
        });
    }

    public void setNewAccountPassword(String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);
        // authCode is still null if registerEmailAccount has not succeeded.
        post(GiantConsts.Url.REQ_URL_POST_EMAIL_SET_PASSWORD, params, authCode, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() == null) return;
                getView().setNewPassWordAndLoginSuccess();
                // The registered account is reported only once its password is set.
                notifyLoginSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().setNewPassWordAndLoginFailed(msg);
            }
        });
    }

    /**
     * Saves the account registered at step 3 and reports it to the game as message 1.
     */
    public void notifyLoginSuccess() {
        // Without a view or a stored registration, nothing is saved or reported.
        if (getView() != null && loginData != null) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, getView().getActivity(), loginData, authCode);
        }
    }

    /**
     * Shared by the bind and reset presenters: one POST with the given params and a header built
     * from the auth code (null when logged out), with the callback enqueued.
     */
    static void post(String url, Map<String, Object> params, String authCode, ResponseCallback callback) {
        ZTHttpService.post().url(url).addParams(params)
                .addHeader(GiantRequest.requestHeader(authCode)).enqueue(callback);
    }
}
