// Stand-in for the TGPA bridge's native side HawkNative: keeps the system info it is handed.
package com.tencent.hawk.bridge;

import java.util.ArrayList;
import java.util.List;

public class HawkNative {
    public static final List<String> systemInfos = new ArrayList<String>();

    public static void notifySystemInfo(String info) {
        systemInfos.add(info);
    }
}
