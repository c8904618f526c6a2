/*
 * Drives the email-bind screen through steps that share the email and authCode fields. verifyEmail
 * checks and stores the address, getIdentifyCode sends a bind captcha, bindEmailWithCaptcha binds
 * the stored address and refreshes the saved account, setPassword sets a password, and
 * notifyBindSuccess reports the result. All requests go through EmailLoginPresenter.post with the
 * auth code looked up at construction. Answers are dropped when the view has detached.
 */
package com.evvenia.gup.oversea.mvppresenter;

import android.app.Activity;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.oversea.mvpview.EmailBindView;
import com.evvenia.gup.sqlDb.DBManager;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an email (with a password) to the logged-in account, identified by its saved auth code.
 * The finished bind reaches the game as message 33.
 */
public class EmailBindPresenter extends MvpBasePresenter<EmailBindView> {

    /**
     * Set only by verifyEmail; bindEmailWithCaptcha and notifyBindSuccess send this stored
     * address, so verifyEmail must run first.
     */
    private String email;
    /**
     * Sent in every request header; replaced when the bind answer carries a non-empty auth code.
     */
    private String authCode;

    public EmailBindPresenter(EmailBindView view) {
        attachView(view);
        Activity activity = view.getActivity();
        // The current user's uid from shared preferences selects the saved account's auth code in
        // the local database.
        String uid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
        authCode = DBManager.getInstance(activity).queryAuthCode(uid);
    }

    public void verifyEmail(String email) {
        this.email = email;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_CHECK, params, authCode, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() == null) return;
                // registered true means the address already belongs to an account and cannot be
                // bound. A missing data object or false counts as free.
                if (data != null && data.optBoolean("registered")) {
                    Activity activity = getView().getActivity();
                    getView().emailAddressUnable(activity.getString(ResourceUtil.getStringId(activity,
                            "evvenia_abroadgup_string_email_already_used")));
                } else {
                    getView().emailAddressNoBind();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed check is shown the same way as an address in use, with the service's
                // text.
                if (getView() != null) getView().emailAddressUnable(msg);
            }
        });
    }

    public void getIdentifyCode(String email) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("type", "bind");
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_CAPTCHA, params, authCode, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // The resend countdown defaults to "60" when the answer lacks it.
                if (getView() != null) getView().getIdentifyCodeSuccess(data.optString("countdown", "60"));
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().getIdentifyCodeFail(msg);
            }
        });
    }

    public void bindEmailWithCaptcha(String captcha) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("captcha", captcha);
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_BIND, params, authCode, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                // The third argument carries the answer's authcode header ("" without one), and an
                // empty value keeps the old code. It is stored before the view check, so a later
                // setPassword uses the new code even if the screen left.
                if (msg != null && msg.length() > 0) authCode = msg;
                if (getView() == null) return;
                // The saved account takes the answer's name, auth code and type (now an email account).
                Activity activity = getView().getActivity();
                GiantUtil.updateAuthCode(activity, data, authCode);
                getView().bindEmailSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().bindEmailFailed(msg);
            }
        });
    }

    public void setPassword(String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("password", password);
        EmailLoginPresenter.post(GiantConsts.Url.REQ_URL_POST_EMAIL_SET_PASSWORD, params, authCode, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                if (getView() != null) getView().setPasswordSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) getView().setPasswordFailed(msg);
            }
        });
    }

    /**
     * Tells the game the email is bound: message 33 with errcode 0 and the address.
     */
    public void notifyBindSuccess() {
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        // The address stored by verifyEmail; null if it never ran.
        message.put("email", email);
        ZTLibGiant.sendThirdBindSuccessMessage(0, message);
    }
}
