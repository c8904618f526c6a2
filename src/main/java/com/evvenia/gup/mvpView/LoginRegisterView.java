/*
 * Reports SMS code, password login and register outcomes to a screen. onSuccess only means the
 * code was sent; account results arrive at onRegisterSuccess.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * View of LoginRegisterPresenter: SMS code, password login and mobile register.
 */
public interface LoginRegisterView extends MvpView {

    /** SMS code sent. */
    void onSuccess(JSONObject data, String authCode);

    /** Password login or mobile register succeeded. */
    void onRegisterSuccess(JSONObject data, String authCode);

    void onFailure(int code, String msg);

    /**
     * Failure that also carries the answer's data object.
     */
    void onFailure(int code, String msg, JSONObject data);

    void onNetError(Throwable error);
}
