/*
 * Reads the build's promoter id from the IZTLibBase settings. The static getter is what does the
 * work; the singleton accessor and the empty init hold no state.
 */
package com.quadania.mobileappsdk.common;

/**
 * The promoter id of this build, from the setting config.promoter_id ("" when not set).
 */
public class ZTPromoterUtils {
    private static ZTPromoterUtils instance;

    public static synchronized ZTPromoterUtils getInstance() {
        if (instance == null) {
            instance = new ZTPromoterUtils();
        }
        return instance;
    }

    public static void init() {
    }

    public static String getPromoterId() {
        String value = IZTLibBase.getUserInfo().get("config.promoter_id");
        // A missing setting gives "" rather than null, so callers can concatenate or compare
        // without a null check.
        return value == null ? "" : value;
    }
}
