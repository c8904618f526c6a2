/*
 * Reads SDK-wide on/off switches from the IZTLibBase settings map.
 */
package com.quadania.mobileappsdk.common;

/**
 * Small SDK-wide switches read from the settings.
 */
public class ZTGiantTools {

    /**
     * True when the setting config.overseas is "1".
     */
    public static boolean isOverseas() {
        // The constant is compared first, so a missing setting (null) simply gives false.
        return "1".equals(IZTLibBase.getUserInfo().get("config.overseas"));
    }
}
