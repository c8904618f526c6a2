/*
 * Wraps TGPACallbackHandler in a JDK dynamic proxy for a local VendorCallback interface and checks
 * where each call goes by reading lists kept by HawkBridge, HawkNative and HawkLog. In SYSTEM_INFO
 * mode notifySystemInfo is reported and passed to native even without a callback, with null sent
 * as "NULL". In SPECIAL_EFFECTS mode changeSpecialEffects is reported only when a callback exists
 * and otherwise logs a warning, while other methods such as toString go to the callback in both
 * modes.
 */
package com.tencent.hawk.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

/**
 * Proxies built on TGPACallbackHandler the way the bridge builds them for the vendor's callback
 * interface.
 */
public class TGPACallbackHandlerTest {

    /** The vendor's callback interface, as the bridge sees it. */
    public interface VendorCallback {
        void notifySystemInfo(String info);

        void changeSpecialEffects(String effect);
    }

    /**
     * Proxy routes every call through the handler's invoke, Object methods like toString included.
     */
    private static VendorCallback proxy(int mode, TGPACallback callback) {
        return (VendorCallback) Proxy.newProxyInstance(VendorCallback.class.getClassLoader(),
                new Class<?>[]{VendorCallback.class}, new TGPACallbackHandler(mode, callback));
    }

    private static final TGPACallback GAME = new TGPACallback() {
        @Override
        public void notifySystemInfo(String info) {
        }
    };

    @Before
    public void clear() {
        HawkBridge.reports.clear();
        HawkNative.systemInfos.clear();
        HawkLog.warns.clear();
    }

    @Test
    public void systemInfoModeReportsAndNotifiesNativeWithOrWithoutCallback() {
        proxy(CallbackType.SYSTEM_INFO, null).notifySystemInfo("{\"temp\":41}");
        proxy(CallbackType.SYSTEM_INFO, GAME).notifySystemInfo(null);
        assertEquals(2, HawkBridge.reports.size());
        // Each report is an Object array whose last element is the text; the leading 11, 0, 0, 0
        // are compared exactly as given.
        assertArrayEquals(new Object[]{11, 0, 0, 0, "{\"temp\":41}"}, HawkBridge.reports.get(0));
        assertEquals("NULL", HawkBridge.reports.get(1)[4]);
        assertEquals(java.util.Arrays.asList("{\"temp\":41}", "NULL"), HawkNative.systemInfos);
    }

    @Test
    public void otherModeReportsEffectsOnlyWithACallback() {
        proxy(CallbackType.SPECIAL_EFFECTS, GAME).changeSpecialEffects("low");
        assertEquals(1, HawkBridge.reports.size());
        assertArrayEquals(new Object[]{11, 0, 0, 0, "low"}, HawkBridge.reports.get(0));
        assertTrue(HawkNative.systemInfos.isEmpty());

        proxy(CallbackType.SPECIAL_EFFECTS, null).changeSpecialEffects("high");
        assertEquals(1, HawkBridge.reports.size());
        assertEquals(java.util.Collections.singletonList("TGPACallback is null"), HawkLog.warns);
    }

    @Test
    public void otherMethodsReachTheCallbackInEitherMode() {
        assertEquals(GAME.toString(), proxy(CallbackType.SPECIAL_EFFECTS, GAME).toString());
        assertEquals(GAME.toString(), proxy(CallbackType.SYSTEM_INFO, GAME).toString());
    }
}
