/*
 * Gives callers an IBinder chosen by code; BINDER_WEB_AIDL is the only code answered, and any
 * other code gets null. Each getInstance call builds a new pool around the given context, not a
 * shared one. Each query builds a new MainProAidlInterface from that context, so nothing is cached
 * between calls.
 */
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

    private final Context context;

    private RemoteWebBinderPool(Context context) {
        this.context = context;
    }

    /** A pool for this caller: its context serves the actions (openSystemWeb starts an activity from it). */
    public static RemoteWebBinderPool getInstance(Context context) {
        return new RemoteWebBinderPool(context);
    }

    public IBinder queryBinder(int binderCode) {
        if (binderCode == BINDER_WEB_AIDL) {
            return new MainProAidlInterface(context);
        }
        return null;
    }
}
