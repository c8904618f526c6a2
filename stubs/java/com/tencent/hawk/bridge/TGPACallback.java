// Stand-in for the TGPA bridge's TGPACallback, the game's callback for vendor notices.
package com.tencent.hawk.bridge;

public interface TGPACallback {
    void notifySystemInfo(String info);
}
