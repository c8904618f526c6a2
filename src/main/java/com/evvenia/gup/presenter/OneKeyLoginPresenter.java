/*
 * Runs the one-key login for OneKeyLoginView. It does nothing while no view is attached; otherwise
 * it hands the three tokens to ApiModel.oneKeyLogin and forwards each callback outcome to the
 * view. Every outcome other than success is first recorded through GupAPiBuriedPoint under
 * "10004".
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.mvpView.OneKeyLoginView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.json.JSONObject;

/**
 * 一键登录Presenter
 */

public class OneKeyLoginPresenter extends MvpBasePresenter<OneKeyLoginView> {
    /**
     * 一键登录
     * @param token
     * @param accessToken
     * @param openid
     */
    public void oneKeyLogin(final String token, final String accessToken, final  String openid) {
        // There is no INTERFACE mode here, so a detached view always cancels the call.
        if (!isViewAttached()) {
            return;
        }
        ApiModel.getInstance().oneKeyLogin(token, accessToken, openid, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                // getView() is checked again because the view can detach before the response
                // arrives.
                if (getView() != null) {
                    getView().onSuccess(data, authCode);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                GupAPiBuriedPoint.sdkBuriedPoint("10004", "" + message);
                if (getView() != null) {
                    getView().onFailure(code, message);
                }
            }

            @Override
            public void onNetErrorResponse(Throwable exception) {
                GupAPiBuriedPoint.sdkBuriedPoint("10004", "网络异常");
                if (getView() != null) {
                    getView().onNetError(exception);
                }
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                // A verification response is recorded as "code-" plus its code, so code 2 gives
                // "code-2", and it is then passed with its data to the view's onVerificationImage.
                GupAPiBuriedPoint.sdkBuriedPoint("10004", "code-" + code);
                if (getView() != null) {
                    getView().onVerificationImage(code, data);
                }
            }


        });
    }
}
