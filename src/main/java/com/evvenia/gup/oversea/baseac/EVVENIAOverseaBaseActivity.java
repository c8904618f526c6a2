/*
 * Common frame for the overseas SDK screens. onCreate runs in a fixed order: register with
 * ZTBaseApplication, read the login types, inflate the subclass's layout by name, wire the
 * optional close, back and ad views, then call initView and initData. Subclasses supply the layout
 * and event ids. In return they get a shared loading dialog, a double-click guard, a support-check
 * prompt and third-party login, whose result returns through thirdLoginBase on the UI thread.
 * onDestroy dismisses the dialog and unregisters the screen.
 */
package com.evvenia.gup.oversea.baseac;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.mobileappsdk.utils.ToastUtils;

/**
 * Base of the overseas SDK screens: the layout named by operationViewID(), the configured login
 * types, the common close / back / ad views, the loading dialog and the third-party login entry.
 */
public abstract class EVVENIAOverseaBaseActivity extends Activity {

    /** Login types from config.login_button_list ("0|1|20" → {"0","1","20"}). */
    protected String[] resourceConfigList;

    /**
     * Created lazily by showDialog, reused afterwards, and cleared in onDestroy.
     */
    private LoadingDialog loadingDialog;
    private ImageView closeActivityImageView;
    /**
     * Id and time of the last accepted click, for checkDoubleClick; -1 means no click yet.
     */
    private int lastClickId = -1;
    private long lastClickTime;

    public abstract String operationViewID();

    public abstract String getADOnClickId();

    public abstract String getCloseOnClickId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().addActivity(this);
        }
        // The login types are read first: MainGiantActivity picks its layout by their count.
        initConfig();
        setContentView(ResourceUtil.getLayoutId(this, operationViewID()));
        initCommonView();
        initView();
        initData();
    }

    protected void initConfig() {
        // An already filled list is kept, so the setting is read at most once per instance.
        if (resourceConfigList != null) {
            return;
        }
        String config = IZTLibBase.getUserInfo().get("config.login_button_list");
        // A missing or empty setting gives an empty array, never null, so callers can read length
        // directly. The pipe is escaped because split takes a regular expression.
        resourceConfigList = TextUtils.isEmpty(config) ? new String[0] : config.split("\\|");
    }

    private void initCommonView() {
        // Every common view is optional: a layout without that id name gets null here and no
        // listener.
        closeActivityImageView = findCastViewById("evvenia_abroadgup_id_close");
        if (closeActivityImageView != null) {
            closeActivityImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on close within 500 ms is ignored, so the CLOSE message is sent
                    // once.
                    if (checkDoubleClick(v.getId())) {
                        return;
                    }
                    buriedPoint(getCloseOnClickId());
                    // Every SDK screen is finished before the game receives CLOSE with errcode 0.
                    closeAllActivity();
                    ZTMessage message = new ZTMessage();
                    message.errcode = 0;
                    IZTLibBase.getInstance().sendMessage(ZTConsts.Message.CLOSE, message);
                }
            });
        }
        View back = findCastViewById("evvenia_abroadgup_id_back");
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buriedPoint(getBackOnClickId());
                    // Back finishes only this screen and sends no message, unlike close.
                    finish();
                }
            });
        }
        View ad = findCastViewById("evvenia_abroadgup_id_ad");
        if (ad != null) {
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buriedPoint(getADOnClickId());
                }
            });
        }
    }

    /**
     * Events with an empty id are not reported, so screens that return "" skip tracking.
     */
    private void buriedPoint(String id) {
        if (!TextUtils.isEmpty(id)) {
            ZTBuriedPoint.sdkBuriedPoint(id, "");
        }
    }

    /** Event id of the back view; screens with a back view override it. */
    public String getBackOnClickId() {
        return "";
    }

    /** The view with that id name in this screen's layout, or null when it has none. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findCastViewById(String name) {
        int id = ResourceUtil.getId(this, name);
        // An id of 0 means no resource by that name, so null is returned without a view lookup.
        if (id == 0) {
            return null;
        }
        // Unchecked cast: a caller that asks for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    public ImageView getCloseActivityImageView() {
        return closeActivityImageView;
    }

    /** True when the same view was clicked again within 500 ms. */
    protected boolean checkDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // Example: the same view is clicked at 1000 ms and at 1400 ms. The second click returns
        // true and leaves the stored time at 1000, so a third click at 1600 ms (600 ms later)
        // passes. A click on a different view always passes and becomes the new reference.
        if (viewId == lastClickId && now - lastClickTime < 500) {
            return true;
        }
        lastClickId = viewId;
        lastClickTime = now;
        return false;
    }

    protected void showDialog() {
        // Built once, and neither back nor outside taps cancel it, so it stays until
        // dismissDialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setTitle(ResourceUtil.getStringForResName(this, "evvenia_base_webview_data_loading"));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {
            // A second show, or a show on a finishing activity, is skipped, and any Throwable from
            // show is caught and ignored.
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Throwable e) {
        }
    }

    protected void dismissDialog() {
        try {
            // Does nothing when the dialog was never created or is hidden; a Throwable from
            // dismiss is ignored.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    protected boolean isDialogShow() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /** Login permission check; nothing needs granting here, so the login goes on at once. */
    protected void checkLoginPermission() {
        permissionGranted();
    }

    /**
     * Hook where a subclass continues the login; empty here.
     */
    protected void permissionGranted() {
    }

    /** Answer 412: the device is not supported; the message (or the packaged tip) is shown. */
    public void onCheckSupport(int code, String msg) {
        // The loading dialog is closed before the prompt appears.
        dismissDialog();
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtil.getStringForResName(this, "evvenia_gup_check_support_tips");
        }
        // The confirm button only closes the prompt; the screen stays open.
        final ConfirmDialog dialog = new ConfirmDialog(this, msg);
        dialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Toasts the network error text for the throwable's type. */
    protected void showNetError(Throwable e) {
        dismissDialog();
        ToastUtils.showToast(this, GiantRequestApi.getNetError(e), Toast.LENGTH_SHORT);
    }

    /** Finishes every SDK screen, this one included. */
    protected void closeAllActivity() {
        // finish runs after the clear, so this screen closes even when no application instance
        // exists.
        if (ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().clearActivity();
        }
        finish();
    }

    /** Starts the login of a share-SDK platform (e.g. "MPlatformTapTap"); the result comes to mMShareSDKCallback. */
    protected void platformLogin(String platformName) {
        try {
            // If starting the platform login throws, only the loading dialog is hidden and no
            // callback reaches the screen.
            MShareSDK.getInstance().doLogin(this, platformName, mMShareSDKCallback);
        } catch (Throwable e) {
            dismissDialog();
        }
    }

    /** Called with the platform's login data after a successful third-party login. */
    protected void thirdLoginBase(int type, String data) {
    }

    /**
     * Every outcome first calls GiantSdkApi.releasePlatform. Success goes to thirdLoginBase. Error
     * and cancel hide the dialog and reach the game as messages -3 and -2 with the platform's
     * text.
     */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(final int actionId, final String response) {
            GiantSdkApi.releasePlatform();
            // Posted through runOnUiThread so thirdLoginBase always runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thirdLoginBase(actionId, response);
                }
            });
        }

        @Override
        public void onError(int actionId, String error) {
            GiantSdkApi.releasePlatform();
            dismissDialog();
            ZTLibGiant.sendGiantMessage(-3, error);
        }

        @Override
        public void onCancel(int actionId, String cancel) {
            GiantSdkApi.releasePlatform();
            dismissDialog();
            ZTLibGiant.sendGiantMessage(-2, cancel);
        }
    };

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped before the screen is destroyed, so it is not left on
        // a destroyed window.
        if (loadingDialog != null) {
            dismissDialog();
            loadingDialog = null;
        }
        if (ZTBaseApplication.getInstance() != null) {
            // Undoes the registration made in onCreate.
            ZTBaseApplication.getInstance().removeActivity(this);
        }
        super.onDestroy();
    }
}
