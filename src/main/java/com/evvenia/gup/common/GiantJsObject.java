/*
 * Exposes eight page calls to JavaScript and forwards each, argument unchanged, to the wrapped
 * JsInterface. Every method wraps its call in a Runnable and hands it to run(), which picks the
 * main thread. None returns a value, so the page never waits for a result.
 */
package com.evvenia.gup.common;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.evvenia.gup.aidl.interfaces.JsInterface;

/**
 * The object pages reach as "forgetpwJsObject": each page call goes to the JsInterface it wraps,
 * on the main thread (pages call from the web view's bridge thread).
 */
public class GiantJsObject {
    /**
     * Target of every call. It is not checked for null, so a null given to the constructor would
     * fail inside the Runnable on the main thread.
     */
    private final JsInterface jsInterface;
    /**
     * Bound to the main looper when the object is built, so posts land on the main thread
     * whichever thread created it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GiantJsObject(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    private void run(Runnable runnable) {
        // On the main thread the call runs inline. From the bridge thread it is posted, so the
        // JavaScript call returns before the target runs, and posted calls run in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @JavascriptInterface
    public void switchAccount() {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.switchAccount();
            }
        });
    }

    @JavascriptInterface
    public void openSystemWeb(final String url) {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.openSystemWeb(url);
            }
        });
    }

    @JavascriptInterface
    public void bindGupType(final String param) {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.bindGupType(param);
            }
        });
    }

    @JavascriptInterface
    public void authCallback() {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.authCallback();
            }
        });
    }

    @JavascriptInterface
    public void changeInfo(final String json) {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.changeInfo(json);
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.closePage();
            }
        });
    }

    @JavascriptInterface
    public void onClosePage() {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.onClosePage();
            }
        });
    }

    @JavascriptInterface
    public void loginAccountType(final String type) {
        run(new Runnable() {
            @Override
            public void run() {
                jsInterface.loginAccountType(type);
            }
        });
    }
}
