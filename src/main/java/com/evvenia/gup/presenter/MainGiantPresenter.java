/*
 * Runs a guest login through ApiModel and routes each outcome. Success goes to
 * GiantUtil.vistorLoginOK with the response data and auth code. Every failure records buried point
 * 10002 and reports the game message with code -1 for a server rejection or -4 for a network
 * error.
 */
package com.evvenia.gup.presenter;

import android.app.Activity;
import android.content.Context;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;

import org.json.JSONObject;

/**
 * Guest login without the login screen (ThirdLoginApi.authorizedLogin, action 0).
 */
public class MainGiantPresenter {

    /**
     * authToken is the saved visitor info; results are saved and reported to the game as message 1.
     */
    public void guestLogin(final GiantInvocation invocation, final Context context, String authToken, String authExtra1, String authExtra2) {
        ApiModel.getInstance().guestLogin(invocation, context, authToken, authExtra1, authExtra2, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                // The context is cast to Activity, so callers must pass an Activity or this throws
                // ClassCastException.
                GiantUtil.vistorLoginOK(invocation, (Activity) context, data, authCode);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Concatenating with "" turns a null message into the text "null" for the point.
                GupAPiBuriedPoint.sdkBuriedPoint("10002", "" + msg);
                ZTLibGiant.sendGiantMessage(-1, msg);
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                // A fixed network-error text is recorded instead of the error itself.
                GupAPiBuriedPoint.sdkBuriedPoint("10002", "网络异常");
                // Code -4 lets the game tell network errors apart from server rejections, which
                // use -1.
                ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(error));
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                // A verification answer counts as a failure labelled with its code, so code 5
                // gives "code-5".
                GupAPiBuriedPoint.sdkBuriedPoint("10002", "code-" + code);
                ZTLibGiant.sendGiantMessage(-1, "code-" + code);
            }
        });
    }
}
