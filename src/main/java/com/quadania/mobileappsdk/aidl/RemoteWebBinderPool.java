package com.quadania.mobileappsdk.aidl;

import android.content.Context;
import android.os.IBinder;

import com.evvenia.gup.aidl.interfaces.MainProAidlInterface;

/**
 * Hands out the binders web pages use to reach the main SDK. The web screens run in the game's
 * process, so the binder is the local MainProAidlInterface (asInterface returns it directly).
 */
public class RemoteWebBinderPool {
    public static final int BINDER_WEB_AIDL = 1;

    private static volatile RemoteWebBinderPool sInstance;
    private Context context;

    private RemoteWebBinderPool(Context context) {
        this.context = context;
    }

    public static RemoteWebBinderPool getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RemoteWebBinderPool.class) {
                if (sInstance == null) {
                    sInstance = new RemoteWebBinderPool(context);
                }
            }
        }
        // The newest caller's context serves the actions (openSystemWeb starts an activity from it).
        sInstance.context = context;
        return sInstance;
    }

    public IBinder queryBinder(int binderCode) {
        if (binderCode == BINDER_WEB_AIDL) {
            return new MainProAidlInterface(context);
        }
        return null;
    }
}
