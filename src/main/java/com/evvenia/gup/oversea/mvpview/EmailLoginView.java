/*
 * Callbacks a presenter uses to drive the email sign-in screen: move to the login step, ask for
 * account binding, and report captcha, register, set-new-password and login results with an error
 * message on failure.
 */
package com.evvenia.gup.oversea.mvpview;

import android.app.Activity;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * View of the email sign-in screen (EmailLoginActivity).
 */
public interface EmailLoginView extends MvpView {

    void switchToLogin();

    void emailNeedBindAccount();

    void getCaptchaSuccess(String countdown);

    void getCaptchaFailed(String message);

    void registerSuccess();

    void registerFailed(String message);

    void setNewPassWordAndLoginSuccess();

    void setNewPassWordAndLoginFailed(String message);

    void loginSuccess();

    void loginFailed(String message);

    Activity getActivity();
}
