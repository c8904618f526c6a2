/*
 * Callbacks through which a presenter reports auto-login and guest-login outcomes to its screen:
 * success with data and a token or auth code, coded failures, network errors and image challenges.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * View of AccountSwitchPresenter: auto login by auth code and guest login.
 */
public interface AccountSwitchView extends MvpView {

    void onAuthLoginSuccess(JSONObject result, String token);

    void onAuthLoginFailure(int code, String msg);

    /**
     * Failure form that also passes the answer's JSON, for envelopes that carry a data object.
     */
    void onAuthLoginFailure(int code, String msg, JSONObject json);

    void onGuestSuccess(JSONObject data, String authCode);

    void onGuestFailure(int code, String msg);

    void onGuestNetError(Throwable error);

    void onGuestVerificationImage(int code, JSONObject data);
}
