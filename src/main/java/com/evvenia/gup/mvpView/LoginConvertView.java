/*
 * Two callbacks tell the screen whether converting an account login succeeded or failed with a
 * numeric result.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * An activity that wants the result of GiantConvert.convertAccountLogin.
 */
public interface LoginConvertView extends MvpView {

    void loginConvertSuccess();

    /** result: the server's code, or the HTTP status on a transport failure. */
    void loginConvertFailure(int result);
}
