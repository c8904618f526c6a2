/*
 * Callbacks a presenter uses to drive the email password reset screen through its steps: captcha
 * request, operate key, then the password update and login, each with a success and a failure
 * call.
 */
package com.evvenia.gup.oversea.mvpview;

import android.app.Activity;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * View of the email password reset screen (EmailResetActivity).
 */
public interface EmailResetView extends MvpView {

    void getIdentifyCodeSuccess(String seconds);

    void getIdentifyCodeFailed(String message);

    void getOperateKeySuccess();

    void getOperateKeyFailed(String message);

    void updatePasswordAndLoginSuccess();

    void updatePasswordAndLoginFailed(String message);

    Activity getActivity();
}
