/*
 * The four outcomes of one-key login: success with data and auth code, failure, network error, or
 * verification-image challenge.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * View of OneKeyLoginPresenter.
 */
public interface OneKeyLoginView extends MvpView {

    void onSuccess(JSONObject data, String authCode);

    void onFailure(int code, String msg);

    void onNetError(Throwable error);

    void onVerificationImage(int code, JSONObject data);
}
