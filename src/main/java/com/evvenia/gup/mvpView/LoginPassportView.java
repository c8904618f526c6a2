/*
 * Callbacks in two parallel sets, one for account/password login and one for guest login. Each set
 * has success with data and auth code, failure by code and message, network error, and
 * verification-image challenge.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * View of LoginPassportPresenter: account/password login and guest login.
 */
public interface LoginPassportView extends MvpView {

    void onSuccess(JSONObject data, String authCode);

    void onFailure(int code, String msg);

    void onNetError(Throwable error);

    void onVerificationImage(int code, JSONObject data);

    void onGuestSuccess(JSONObject data, String authCode);

    void onGuestFailure(int code, String msg);

    void onGuestNetError(Throwable error);

    void onGuestVerificationImage(int code, JSONObject data);
}
