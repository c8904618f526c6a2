// Stand-in for the TapTap login SDK's TapLoginHelper: no network, no TapTap app. A login answers at
// once from what a test or the example set with answerSuccess / answerCancel / answerError.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static final int ANSWER_SUCCESS = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;

    /** How the next login answers; success with kid and macKey by default. */
    public static int answer = ANSWER_SUCCESS;
    public static String kid = "tap-kid-1";
    public static String macKey = "tap-mac-1";
    public static String errorMessage = "TapTap login error";

    /** What the SDK was handed. */
    public static String clientId;
    public static int loginCount;

    private static TapLoginResultCallback callback;

    public static void answerSuccess(String kid, String macKey) {
        answer = ANSWER_SUCCESS;
        TapLoginHelper.kid = kid;
        TapLoginHelper.macKey = macKey;
    }

    public static void answerCancel() {
        answer = ANSWER_CANCEL;
    }

    public static void answerError(String message) {
        answer = ANSWER_ERROR;
        errorMessage = message;
    }

    public static void init(Context context, String clientId) {
        init(context, clientId, null);
    }

    public static void init(Context context, String clientId, LoginSdkConfig config) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * Permissions are ignored here, whereas the TapTap SDK asks the player to grant those scopes.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        loginCount++;
        if (callback == null) {
            return;
        }
        if (answer == ANSWER_CANCEL) {
            callback.onLoginCancel();
        } else if (answer == ANSWER_ERROR) {
            callback.onLoginError(new AccountGlobalError(errorMessage));
        } else {
            AccessToken token = new AccessToken();
            token.kid = kid;
            token.mac_key = macKey;
            callback.onLoginSuccess(token);
        }
    }

    /**
     * Does nothing here, whereas the TapTap SDK's logout clears the logged-in account and its
     * access token.
     */
    public static void logout() {
    }
}
