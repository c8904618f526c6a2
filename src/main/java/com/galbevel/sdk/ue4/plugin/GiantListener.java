/*
 * Receives SDK callbacks and forwards selected ones to native code as a single query-style string,
 * "what=<what>&code=<code>&msg=<msg>". The registered NativeResultListener receives the string;
 * until one is set, results are dropped. Each branch builds param for a group of message kinds,
 * but param only decides whether anything is sent, because the string actually sent is rebuilt
 * afterwards.
 */
package com.galbevel.sdk.ue4.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;

import org.json.JSONObject;

public class GiantListener implements IZTListener {
    public static final String TAG = GiantListener.class.getSimpleName();
    private String orderId;
    /**
     * It is public and settable, and it is read on each callback, so replacing it redirects all
     * later results.
     */
    public NativeResultListener nativeResultListener;

    public void setNativeResultListener(NativeResultListener nativeResultListener) {
        this.nativeResultListener = nativeResultListener;
    }

    private void sendMessageToCpp(String info) {
        if (nativeResultListener != null) {
            nativeResultListener.onResult(info);
        }
    }

    @Override
    public void onFinished(int what, int code, JSONObject msg) {

        Log.d(TAG, String.valueOf(what) + "####" + code + "####" + msg);
        String finalMsg = "";
        String param = "";

        try {
            // Literal codes listed beside named constants are handled exactly like those named
            // kinds.
            if (what == ZTConsts.Message.LOGIN
                    || what == ZTConsts.Message.CLOSE
                    || what == ZTConsts.Message.SCAN_CODE_LOGIN
                    || what == 38
                    || what == 53) {
                if (msg != null) {
                    finalMsg = msg.toString();
                }
                param = String.format("%s=%s&%s=%s&%s=%s", "what", String.valueOf(what), "code", String.valueOf(code), "msg", finalMsg);
            } else if (what == ZTConsts.Message.LOGOUT
                    || what == ZTConsts.Message.QUIT
                    || what == ZTConsts.Message.SWITCH_ACCOUNT) {
                // These kinds build param without msg, but the string sent below still includes
                // msg when it is non-null.
                param = String.format("%s=%s&%s=%s&%s=%s", "what", String.valueOf(what), "code", String.valueOf(code), "msg", finalMsg);
            } else if (what == ZTConsts.Message.PAY) {
                if (msg != null) {
                    finalMsg = msg.toString();
                }
                param = String.format("%s=%s&%s=%s&%s=%s", "what", String.valueOf(what), "code", String.valueOf(code), "msg", finalMsg);
            } else if (what == ZTConsts.Message.ACTIVE) {
                Log.i("giant_active", "code = " + code + ",what=" + what);
                param = String.format("%s=%s&%s=%s&%s=%s", "what", String.valueOf(what), "code", String.valueOf(code), "msg", finalMsg);
            } else if (what == ZTConsts.Message.ACTIVE_CLOSE) {
                // Closing the active view leaves param empty, so nothing is forwarded for this
                // kind.
                IZTLibBase.getInstance().closeActiveView();
            } else if (what == ZTConsts.Message.SHARE
                    || what == 33
                    || what == ZTConsts.Message.REAL_NAME
                    || what == 49
                    || what == 81
                    || what == 82) {
                if (msg != null) {
                    finalMsg = msg.toString();
                }
                param = String.format("%s=%s&%s=%s&%s=%s", "what", String.valueOf(what), "code", String.valueOf(code), "msg", finalMsg);
            }
            // Any kind with no branch returns here without notifying native code.
            if (TextUtils.isEmpty(param)) {
                Log.d(TAG," listener param empty ");
                return;
            }
            // The sent text uses the raw msg whenever one is present, whatever the branch. For
            // example, what 38, code 0 and msg {"a":1} give "what=38&code=0&msg={"a":1}". Values
            // are not URL-encoded, so & or = inside msg pass through unchanged.
            String sentMsg = msg != null ? msg.toString() : finalMsg;
            sendMessageToCpp(String.format("%s=%s&%s=%s&%s=%s", "what", String.valueOf(what), "code", String.valueOf(code), "msg", sentMsg));
        } catch (Exception e) {
            // Any exception from formatting, from the SDK call or from the native callback is
            // printed and swallowed, so it never reaches the caller of onFinished.
            e.printStackTrace();
        }
    }
}
