// Stand-in for the TGPA bridge's CallbackType: the callback modes.
package com.tencent.hawk.bridge;

public class CallbackType {
    public static final int SYSTEM_INFO = 1;
    public static final int SPECIAL_EFFECTS = 2;
}
