/*
 * Chains three requests through fields. getIdentifyCode stores the address and requests a reset
 * captcha, getOperateKey trades the captcha for a key, and resetPassword sends address, key and
 * new password together. Each step relies on what the one before stored, and none sends an auth
 * code. Answers to a detached view are dropped, but the operate key is stored regardless.
 */
package com.evvenia.gup.oversea.mvppresenter;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.oversea.mvpview.EmailResetView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset by email: captcha to the address, captcha exchanged for an operate key, then the
 * new password set with that key, which logs the account in (message 1 through GiantUtil).
 */
public class EmailResetPresenter extends MvpBasePresenter<EmailResetView> {

    /**
     * Set by getIdentifyCode and resent by the later steps, so changing the address means starting
     * again from the captcha.
     */
    private String email;
    /**
     * Null until getOperateKey succeeds; kept for repeated resetPassword attempts.
     */
    private String operateKey;

    public EmailResetPresenter(EmailResetView view) {
        attachView(view);
    }

    public void getIdentifyCode(String email) {
        this.email = email;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("type", "reset");
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_CAPTCHA, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() != null) getView().getIdentifyCodeSuccess(data.optString("countdown", "60"));
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().getIdentifyCodeFailed(msg);
            }
        });
    }

    public void getOperateKey(String captcha) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("captcha", captcha);
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_RESET_KEY, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // optString gives "" when the answer has no key.
                operateKey = data.optString("key");
                if (getView() != null) getView().getOperateKeySuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().getOperateKeyFailed(msg);
            }
        });
    }

    public void resetPassword(String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("key", operateKey);
        params.put("password", password);
        // channel_login is added because a successful reset also logs the account in.
        params.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_RESET_PASSWORD, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (getView() == null) return;
                getView().updatePasswordAndLoginSuccess();
                // The view is updated before the account is saved and reported as message 1.
                GiantUtil.loginSuccessData(GiantInvocation.UI, getView().getActivity(), data, authCode);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().updatePasswordAndLoginFailed(msg);
            }
        });
    }
}
