// Stand-in for the TapTap moment SDK's TapMoment: records init and every open call, shows nothing.
package com.tapsdk.moment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TapMoment {

    public interface TapMomentCallback {
        void onCallback(int code, String msg);
    }

    public static final int ORIENTATION_DEFAULT = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    public static String clientId;
    /** Orientation of each open call, in order. */
    public static final List<Integer> openCalls = new ArrayList<Integer>();

    public static void init(Activity activity, String clientId, boolean regionCN) {
        TapMoment.clientId = clientId;
    }

    /**
     * The callback is ignored here, so no result codes ever arrive, unlike TapMoment, which
     * reports through it.
     */
    public static void setCallback(TapMomentCallback momentCallback) {
    }

    public static void open(int orientation) {
        openCalls.add(orientation);
    }
}
