// Stand-in for the TGPA bridge's HawkLog: keeps the warning lines it is handed.
package com.tencent.hawk.bridge;

import java.util.ArrayList;
import java.util.List;

public class HawkLog {
    public static final List<String> warns = new ArrayList<String>();

    public static void info(String msg) {
    }

    public static void warn(String msg) {
        warns.add(msg);
    }
}
