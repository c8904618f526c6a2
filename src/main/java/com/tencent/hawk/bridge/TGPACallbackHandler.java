/*
 * Routes calls on a proxied TGPA callback interface by mode: system-info mode sends
 * notifySystemInfo to HawkBridge and HawkNative, other modes report changeSpecialEffects to
 * HawkBridge, and remaining methods go reflectively to the wrapped callback.
 */
package com.tencent.hawk.bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class TGPACallbackHandler implements InvocationHandler {
    private int mode;
    private TGPACallback   callback;

    TGPACallbackHandler(int mode, TGPACallback callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        // Only the first argument is logged, or null when args is null.
        HawkLog.info("TGPA begin to callback : " + method.getName() + " " + (args == null ? null : args[0]));
        // System-info mode reads the callback only for other methods, which answer null without
        // one.
        if (this.mode == CallbackType.SYSTEM_INFO) {

            if (method.getName().equals("notifySystemInfo")) {
                // Report the system info and forward it to the native layer
                String systemInfo = String.valueOf(args[0] != null ? args[0] : "NULL");
                HawkBridge.access$8600(11, 0, 0, 0, systemInfo);
                HawkNative.notifySystemInfo(systemInfo);
                return null;
            }
            return callback == null ? null : method.invoke(callback, args);

        }
        // This check runs before the changeSpecialEffects branch, so without a callback every
        // method answers Boolean false.
        if (this.callback == null) {
            HawkLog.warn("TGPACallback is null");
            return Boolean.valueOf(false);
        }
        // changeSpecialEffects is only reported to HawkBridge and never reaches the callback.
        if (method.getName().equals("changeSpecialEffects")) {
            HawkBridge.access$8600(11, 0, 0, 0, String.valueOf(args[0] != null ? args[0] : "NULL"));
            return null;
        }
        return method.invoke(callback, args);
    }
}
