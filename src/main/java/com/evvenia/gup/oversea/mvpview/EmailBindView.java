/*
 * Callbacks a presenter uses to drive the email binding screen: switch it to code entry, report
 * whether the address can be bound, report captcha, bind and set-password results, and reach its
 * host activity.
 */
package com.evvenia.gup.oversea.mvpview;

import android.app.Activity;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * View of the email binding screen (EmailBindActivity).
 */
public interface EmailBindView extends MvpView {

    void switchToInputCode();

    void emailAddressNoBind();

    void emailAddressUnable(String errMsg);

    void getIdentifyCodeSuccess(String seconds);

    void getIdentifyCodeFail(String errMsg);

    void bindEmailSuccess();

    void bindEmailFailed(String errMsg);

    void setPasswordSuccess();

    void setPasswordFailed(String errMsg);

    Activity getActivity();
}
