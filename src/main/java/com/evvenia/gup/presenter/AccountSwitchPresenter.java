/*
 * Handles logins from the account-switch screen: an auth-token auto login and a guest login, both
 * sent through ApiModel. Results go either to an attached AccountSwitchView or, for auto login
 * invoked as INTERFACE, to GiantUtil and ZTLibGiant. INTERFACE auto-login failures fall back to
 * rePullAuth, which reads the stored account's type for the token and restarts third-party
 * authorization. The shared mMShareSDKCallback then completes that login or reports through
 * ZTLibGiant.sendGiantMessage. UI-path failures are recorded with sdkBuriedPoint code 10003 before
 * the view is told.
 */
package com.evvenia.gup.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class AccountSwitchPresenter extends MvpBasePresenter<AccountSwitchView> {

    /**
     * Treats the call as coming from the UI, so it does nothing when no view is attached.
     */
    public void autoLoginAuth(String authToken, String authExtra1, String authExtra2) {
        autoLoginAuth(GiantInvocation.UI, authToken, authExtra1, authExtra2);
    }

    public void autoLoginAuth(final GiantInvocation invocation, final String authToken, final String authExtra1, final String authExtra2) {
        // Only UI calls need a view here, because INTERFACE results go to GiantUtil or ZTLibGiant
        // instead.
        if (!isViewAttached() && invocation.equals(GiantInvocation.UI)) {
            return;
        }
        // The request itself is always made as UI. The caller's invocation is read only inside the
        // callback, to choose where the outcome goes.
        ApiModel.getInstance().autoLoginAuth(GiantInvocation.UI, authToken, authExtra1, authExtra2, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject result, String token) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {
                    if (!TextUtils.isEmpty(result.toString())) {
                        // A token returned by the server takes precedence; the original authToken
                        // is used only when the response carries none.
                        if(TextUtils.isEmpty(token)) {
                            GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE, (Activity)IZTLibBase.getInstance().getContext(), result, authToken);
                        } else {
                            GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE, (Activity)IZTLibBase.getInstance().getContext(), result, token);
                        }
                    }
                } else {
                    // The view may have detached while the request was in flight, so it is checked
                    // again here instead of relying on the entry check.
                    if (getView() != null) {
                        if(TextUtils.isEmpty(token)) {
                            getView().onAuthLoginSuccess(result, authToken);
                        } else {
                            getView().onAuthLoginSuccess(result, token);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (invocation.equals(GiantInvocation.INTERFACE)) {
                    rePullAuth(code, authToken);
                } else {
                    GupAPiBuriedPoint.sdkBuriedPoint("10003", "" + msg);
                    if (getView() != null) {
                        getView().onAuthLoginFailure(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, JSONObject json) {
                // Runs the base implementation first, then routes the same way as the two-argument
                // onFailure, passing the extra JSON on to the view.
                super.onFailure(code, message, json);
                if(invocation.equals(GiantInvocation.INTERFACE)) {
                    Log.i("GiantSDKLogin", "AccountSwitchPresenter -- auto auth onFailure");
                    rePullAuth(code, authToken);
                } else {
                    GupAPiBuriedPoint.sdkBuriedPoint("10003", "" + message);
                    if (getView() != null) {
                        getView().onAuthLoginFailure(code, message, json);
                    }
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                // Starts as the generic runtime description and is narrowed by exception type.
                // ConnectException is tested before its superclass SocketException, and all four
                // specific checks precede IOException because each type is an IOException. A
                // ConnectException therefore yields ZTException.ConnectException, not
                // SocketException.
                String desc = ZTException.RuntimeException;
                try {
                    if (null != error) {
                        if (error instanceof SocketTimeoutException) {
                            desc = ZTException.SocketTimeoutException;
                        } else if (error instanceof ConnectException) {
                            desc = ZTException.ConnectException;
                        } else if (error instanceof SocketException) {
                            desc = ZTException.SocketException;
                        } else if (error instanceof UnknownHostException) {
                            desc = ZTException.UnknownHostException;
                        } else if (error instanceof IOException) {
                            desc = ZTException.IOException;
                        }
                    }
                    // The reporting sits inside the try, so a failure while building or sending
                    // the event does not stop the routing below.
                    GupAPiBuriedPoint.sdkBuriedPoint("10003", desc);
                    String gameId = IZTLibBase.getUserInfo().get("game_id");
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("account_switch_net_exception", error.toString());
                    IZTLibBase.getInstance().onGAEvent(gameId, "pt.2001", paramJson.toString(), 0, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (invocation.equals(GiantInvocation.INTERFACE)) {
                    // INTERFACE callers get code -1 with the description, while UI views get the
                    // fixed code 600.
                    ZTLibGiant.sendGiantMessage(-1, desc);
                } else {
                    if (getView() != null) {
                        getView().onAuthLoginFailure(600, desc);
                    }
                    GLog.e("AccountSwitchPresenter", "网络问题 ：" + error.toString());
                }
            }
        });
    }

    /**
     * Recovers an INTERFACE auto login that failed. The account stored for authToken supplies the
     * third-party type to re-authorize with, and the result arrives through mMShareSDKCallback. If
     * the lookup or the authorization throws, the caller gets -1 with a login-error message.
     */
    private void rePullAuth(int code, String authToken) {
        try {
            Log.i("GiantSDKLogin", "rePullAuth");
            int type = DBManager.getInstance(IZTLibBase.getInstance().getActivity()).queryAccountByAuth(authToken).getType();
            ThirdLoginApi.authorizedLogin(IZTLibBase.getInstance().getActivity(), type, mMShareSDKCallback);
        } catch (Exception e) {
            ZTLibGiant.sendGiantMessage(-1, "登录出错");
            Log.i("GiantSDKLogin", "rePullAuth: exception" + e.getMessage());
        }
    }

    /**
     * Shared by every rePullAuth call. Each outcome first destroys the current share platform.
     * Success then hands the action id and response to thirdLogin, while error and cancel report
     * -1 and -2 respectively.
     */
    private MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String response) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSdkApi.getInstance().thirdLogin(actionId, response);
        }

        @Override
        public void onError(int actionId, String error) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            ZTLibGiant.sendGiantMessage(-1, error);
        }

        @Override
        public void onCancel(int actionId, String cancel) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            ZTLibGiant.sendGiantMessage(-2, cancel);
        }
    };


    /**
     * Guest login from the UI only. Here the sdkBuriedPoint event with code 10002 is recorded only
     * while a view is still attached.
     */
    public void guestLogin(Context context, String authToken, String authExtra1, String authExtra2) {
        if (!isViewAttached()) {
            return;
        }
        ApiModel.getInstance().guestLogin(GiantInvocation.UI, context, authToken, authExtra1, authExtra2, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                if (getView() != null) {
                    getView().onGuestSuccess(data, authCode);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getView() != null) {
                    GupAPiBuriedPoint.sdkBuriedPoint("10002", "" + msg);
                    getView().onGuestFailure(code, msg);
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error) {
                if (getView() != null) {
                    GupAPiBuriedPoint.sdkBuriedPoint("10002", "网络异常");
                    getView().onGuestNetError(error);
                }
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                if (getView() != null) {
                    GupAPiBuriedPoint.sdkBuriedPoint("10002", "code-" + code);
                    getView().onGuestVerificationImage(code, data);
                }
            }
        });
    }
}
