/*
 * Decides from a login answer whether play is allowed and shows a blocking notice when it is not.
 * On refusal, loginAntiAddictionResponse passes the core SDK's current activity to showNotice. The
 * notice is one reused AlertDialog built on the UI thread, and isShowing tracks it for other code.
 * closeNotice clears the reference and dismisses the dialog.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;

/**
 * Anti-addiction: checks each login answer and shows the notice when the player may not play now.
 * A login answer refuses play with {"anti_addiction":{"can_play":0,"msg":"..."}}; without that
 * object, or with can_play other than 0, play is allowed.
 */
public class GAAntiAddictionApi {

    private static final String TAG = "GAAntiAddictionApi";
    private static GAAntiAddictionApi instance;

    /** True while the anti-addiction / real-name notice is shown. */
    public static boolean isShowing = false;

    private AlertDialog dialog;

    public static synchronized GAAntiAddictionApi getInstance() {
        if (instance == null) instance = new GAAntiAddictionApi();
        return instance;
    }

    /** False when the login answer says the player may not play now; the notice is then shown. */
    public boolean loginAntiAddictionResponse(JSONObject json) {
        JSONObject anti = json == null ? null : json.optJSONObject("anti_addiction");
        // can_play defaults to 1, so only a value of 0 refuses; optInt converts strings, so "0"
        // also refuses, while 2 allows.
        if (anti == null || anti.optInt("can_play", 1) != 0) {
            return true;
        }
        Log.i(TAG, "login refused by anti-addiction: " + anti);
        try {
            // A JSON null msg becomes an empty string, so the default text is shown. A failure
            // while getting the activity is only logged, and play is still refused.
            showNotice(IZTLibBase.getInstance().getActivity(), anti.isNull("msg") ? "" : anti.optString("msg"));
        } catch (Exception e) {
            Log.i(TAG, "notice not shown: " + e.getMessage());
        }
        return false;
    }

    /** Shows the notice with message, or the default text when message is empty. */
    public void showNotice(final Activity activity, final String message) {
        // Returns before isShowing is set, so a null activity leaves the flag unchanged.
        if (activity == null) return;
        isShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = TextUtils.isEmpty(message)
                        ? ResourceUtil.getStringForResName(activity, "gadc_anti_addiction_notice") : message;
                // A notice already on screen only takes the new text, so repeated refusals never
                // stack dialogs.
                if (dialog != null && dialog.isShowing()) {
                    dialog.setMessage(text);
                    return;
                }
                // The notice cannot be cancelled, and the OK button's null listener still closes
                // it, which the dismiss listener below sees.
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton(ResourceUtil.getStringForResName(activity, "gadc_anti_addiction_ok"), null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        isShowing = false;
                    }
                });
                dialog.show();
            }
        });
    }

    /** Closes the notice if it is shown. */
    public void closeNotice() {
        // The field is cleared before dismissing, and the dismiss listener then sets isShowing to
        // false again.
        isShowing = false;
        final AlertDialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) d.dismiss();
    }
}
