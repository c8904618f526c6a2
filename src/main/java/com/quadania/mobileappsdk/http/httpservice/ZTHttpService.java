/*
 * Entry point for passport requests: post starts a builder, and the builder calls resolveUrl at
 * send time to turn relative paths into full URLs.
 */
package com.quadania.mobileappsdk.http.httpservice;

import android.text.TextUtils;

import com.evvenia.gup.common.GiantConsts;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;

/**
 * Entry of the SDK's HTTP calls to the passport service.
 */
public class ZTHttpService {

    /** Envelope code that asks the player for an image verification (onVerification). */
    public static final int CODE_VERIFICATION = 4001;

    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }

    /** A path ("/v2/...") gets the passport host from the setting; full URLs stay as they are. */
    public static String resolveUrl(String url) {
        // Null and absolute URLs pass through unchanged.
        if (url == null || !url.startsWith("/")) {
            return url;
        }
        String host = IZTLibBase.getUserInfo().get(GiantConsts.PASSPORT_HOST_KEY);
        if (TextUtils.isEmpty(host)) {
            host = GiantConsts.PASSPORT_HOST_DEFAULT;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + url;
    }
}
