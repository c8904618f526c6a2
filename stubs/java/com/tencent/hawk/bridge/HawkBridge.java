// Stand-in for the device vendor's TGPA bridge class HawkBridge: records each report it is handed.
package com.tencent.hawk.bridge;

import java.util.ArrayList;
import java.util.List;

public class HawkBridge {
    /** Each call's arguments: {type, arg1, arg2, arg3, text}. */
    public static final List<Object[]> reports = new ArrayList<Object[]>();

    // The name is that of the compiler-made accessor the handler calls.
    public static void access$8600(int type, int arg1, int arg2, int arg3, String text) {
        reports.add(new Object[]{type, arg1, arg2, arg3, text});
    }
}
