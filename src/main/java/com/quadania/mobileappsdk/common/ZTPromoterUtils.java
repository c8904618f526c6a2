package com.quadania.mobileappsdk.common;

/**
 * The promoter id of this build, from the setting config.promoter_id ("" when not set).
 */
public class ZTPromoterUtils {
    private static ZTPromoterUtils instance;
    private static String promoterId = "";

    public static synchronized ZTPromoterUtils getInstance() {
        if (instance == null) {
            instance = new ZTPromoterUtils();
        }
        return instance;
    }

    public static void init() {
        String value = IZTLibBase.getUserInfo().get("config.promoter_id");
        promoterId = value == null ? "" : value;
    }

    public static String getPromoterId() {
        return promoterId;
    }
}
