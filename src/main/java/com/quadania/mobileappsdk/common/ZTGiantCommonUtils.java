/*
 * Holds thin wrappers over Android logging and short toasts, grouped as nested static helper
 * classes.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Shared helpers of the core SDK: logging and toasts.
 */
public class ZTGiantCommonUtils {

    public static class ZTLog {
        public static void d(String tag, String msg) {
            // String.valueOf turns a null message into "null", because Log rejects a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static class ZTToast {
        public static void showShort(Context context, String msg) {
            // Toast.makeText needs a thread with a Looper, so callers normally run this on the
            // main thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
