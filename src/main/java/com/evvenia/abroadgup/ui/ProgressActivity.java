/*
 * Shows a blocking loading screen while it re-authenticates a saved account, then hands the result
 * to GiantUtil or falls back to AccountSwitchActivity. onCreate registers the activity with
 * ZTBaseApplication and calls initData. initData reads the AccountBean extra and reaches
 * permissionGranted through checkLoginPermission. permissionGranted calls autoLoginAuth with the
 * account's auth code, and its callbacks lead to onAuthLoginSuccess or onAuthLoginFailure.
 * loadingDialog is shared by showDialog, dismissDialog and finish, and finish releases it.
 */
package com.evvenia.abroadgup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

public class ProgressActivity extends Activity {

    /**
     * Replaced by the intent extra in initData. A missing extra leaves it null, so the getAuthCode
     * call in permissionGranted throws and initData's catch falls back to AccountSwitchActivity.
     */
    AccountBean oldAccount = new AccountBean();

    private LoadingDialog loadingDialog;
    /**
     * Stays false within this class, so onBackPressed ignores the back key while this screen is
     * up.
     */
    private boolean backFinishAc = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ZTBaseApplication.getInstance() != null)
            ZTBaseApplication.getInstance().addActivity(this);
        initData();
    }

    protected void initData() {
        try {
            oldAccount = (AccountBean) getIntent().getSerializableExtra("AccountBean");
            checkLoginPermission();
        } catch (Exception e) {
            startActivity(new Intent(this, AccountSwitchActivity.class));
            finish();
        }
        // Reports event "20015" with the account uid; this runs even after the fallback above, and
        // any failure here is ignored.
        try {
            JSONObject json = new JSONObject();
            json.put("ga_uid", oldAccount.getUid());
            ZTBuriedPoint.sdkBuriedPoint("20015", json.toString());
        } catch (Throwable e) {
        }
    }

    /**
     * Dismisses, cancels and drops the loading dialog so it does not outlive the activity. Passing
     * 0, 0 to overridePendingTransition turns off the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Code 412 keeps the user here with a confirm dialog, whose button closes this screen and
     * opens AccountSwitchActivity. Every other code shows the error as a toast and switches at
     * once; for example, the network-error path passes 600 and takes that branch.
     */
    public void onAuthLoginFailure(int actionCode, String error) {
        dismissDialog();
        if (412 == actionCode) {
            onCheckSupport(actionCode, error, true);
        } else {
            showToast(error);
            startActivity(new Intent(this, AccountSwitchActivity.class));
            finish();
        }
    }

    /**
     * An empty message is replaced with the evvenia_gup_check_support_tips string. When
     * finishActivity is false, the dialog's button takes no action in this class.
     */
    public void onCheckSupport(int code, String errorMsg, final boolean finishActivity) {
        ZTGiantCommonUtils.ZTLog.d("onCheckSupport", "设备支持检测中.......");

        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(ResourceUtil.getStringId(this, "evvenia_gup_check_support_tips"));
        }
        ConfirmDialog dialog = new ConfirmDialog(this, errorMsg);
        dialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {
                if (finishActivity) {
                    ProgressActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setClassName(ProgressActivity.this.getPackageName(), "com.evvenia.abroadgup.ui.AccountSwitchActivity");
                    ProgressActivity.this.startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    protected void checkLoginPermission() {
        permissionGranted();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled: it opens AccountSwitchActivity and asks
        // ZTBaseApplication to clear its tracked activities.
        if (requestCode == 2) {
            startActivity(new Intent(this, AccountSwitchActivity.class));
            if (ZTBaseApplication.getInstance() != null)
                ZTBaseApplication.getInstance().clearActivity();
        }
    }

    /**
     * The JSON body is dropped; handling is the same as for the two-argument overload.
     */
    public void onAuthLoginFailure(int actionCode, String error, JSONObject jsonObject) {
        onAuthLoginFailure(actionCode, error);
    }

    public void onAuthLoginSuccess(JSONObject object, String authCode) {
        // A non-empty response string is passed with the auth code to
        // GiantUtil.loginAutoOrSwitchData; otherwise the user is sent to AccountSwitchActivity.
        if (!TextUtils.isEmpty(object.toString())) {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, object, authCode);
        } else {
            startActivity(new Intent(this, AccountSwitchActivity.class));
            finish();
        }
    }

    protected void permissionGranted() {
        // showDialog(false) makes the loading dialog non-cancelable before the request goes out.
        showDialog(false);
        ApiModel.getInstance().autoLoginAuth(GiantInvocation.UI, oldAccount.getAuthCode(), null, null, new ResponseCallback() {
            @Override
            public void onSuccess(int actionID, JSONObject object, String authCode) {
                // An empty auth code is replaced by the account's auth code before it is passed on.
                if (TextUtils.isEmpty(authCode)) {
                    ProgressActivity.this.onAuthLoginSuccess(object, oldAccount.getAuthCode());
                } else {
                    ProgressActivity.this.onAuthLoginSuccess(object, authCode);
                }
            }

            @Override
            public void onFailure(int actionID, String errorResponse) {
                ProgressActivity.this.onAuthLoginFailure(actionID, errorResponse);
            }

            // Calls the ResponseCallback implementation first, then routes through the overload
            // that drops the JSON body.
            @Override
            public void onFailure(int actionCode, String error, JSONObject jsContentObject) {
                super.onFailure(actionCode, error, jsContentObject);
                ProgressActivity.this.onAuthLoginFailure(actionCode, error, jsContentObject);
            }

            @Override
            public void onNetErrorResponse(Throwable e) {

                // Starts from the generic runtime message and narrows it by exception type. The
                // checks go most specific first: ConnectException is a SocketException, and all
                // four earlier types are IOExceptions, so another order would hide them behind a
                // broader match.
                String errorMessage = ZTException.RuntimeException;
                try {
                    if (e != null) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            errorMessage = ZTException.SocketTimeoutException;
                        } else if (e instanceof java.net.ConnectException) {
                            errorMessage = ZTException.ConnectException;
                        } else if (e instanceof java.net.SocketException) {
                            errorMessage = ZTException.SocketException;
                        } else if (e instanceof java.net.UnknownHostException) {
                            errorMessage = ZTException.UnknownHostException;
                        } else if (e instanceof java.io.IOException) {
                            errorMessage = ZTException.IOException;
                        }
                    }
                    // Also sends a "pt.2001" event with the exception text for the current
                    // game_id. Failures in this reporting are caught, so the failure call below
                    // still runs.
                    String game_id = IZTLibBase.getUserInfo().get("game_id");
                    JSONObject object = new JSONObject();
                    object.put("account_switch_net_exception", e.toString());//json格式
                    IZTLibBase.getInstance().onGAEvent(game_id, "pt.2001", object.toString(), 0, true);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // 600 is not 412, so onAuthLoginFailure shows errorMessage as a toast and opens
                // AccountSwitchActivity.
                ProgressActivity.this.onAuthLoginFailure(600, errorMessage);
                GLog.e("AccountSwitchPresenter", "网络问题 ：" + e.toString());
            }
        });
    }


    protected void showDialog(boolean showClose) {
        showDialog(null, showClose);
    }

    /**
     * Creates the dialog once and sets its title only at creation, so the title passed to a later
     * call is ignored. showClose false makes the dialog non-cancelable, and true leaves earlier
     * settings as they were. Show is skipped while the activity is finishing, and errors from show
     * are swallowed.
     */
    protected void showDialog(String title, boolean showClose) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            if (TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(ResourceUtil.getStringForResName(this, "evvenia_base_webview_data_loading"));
            } else {
                loadingDialog.setTitle("" + title);
            }
        }
        if (!showClose) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        try {
            if (!loadingDialog.isShowing() && !isFinishing())
                loadingDialog.show();
        } catch (Throwable e) {
        }
    }


    /**
     * Only hides the dialog and keeps the instance for the next showDialog; finish is what
     * releases it.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String strToast) {
        ToastUtils.showToast(this, strToast, Toast.LENGTH_SHORT);
    }


    @Override
    public void onBackPressed() {
        if (backFinishAc)
            finish();
    }
}
