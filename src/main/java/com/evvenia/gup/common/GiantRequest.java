/*
 * Builds the header map sent with passport requests, and copies the same values into cookies for
 * web pages. requestHeader is the base. The convert headers and the cookie setter both start from
 * its result and add their own fields. Game data comes from the SDK's user info, and device data
 * from the SDK instance when there is one.
 */
package com.evvenia.gup.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.evvenia.gup.api.GiantInvocation;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers of the passport calls: the auth code, device and game data.
 */
public class GiantRequest {

    /** channel_login value of the SDK's own logins (third-party logins send "1"). */
    public static final String CHANNEL_LOGIN = "0";

    /**
     * Same as the two-argument form with the UI invocation.
     */
    public static Map<String, Object> requestHeader(String authCode) {
        return requestHeader(GiantInvocation.UI, authCode);
    }

    public static Map<String, Object> requestHeader(GiantInvocation invocation, String authCode) {
        Map<String, Object> headers = new HashMap<>();
        // A null or empty auth code leaves out the "authcode" header altogether rather than
        // sending it empty.
        if (!TextUtils.isEmpty(authCode)) {
            headers.put("authcode", authCode);
        }
        String gameId = IZTLibBase.getUserInfo().get("game_id");
        // "game-id" is always present, as an empty string when user info has none.
        headers.put("game-id", gameId == null ? "" : gameId);
        headers.put("os-type", "android");
        // Any invocation but INTERFACE, null included, is sent as "ui".
        headers.put("invocation", invocation == GiantInvocation.INTERFACE ? "interface" : "ui");
        // Puts run in order until one throws. If the device model call fails, "channel-id" is
        // already in the map but "device-model" and "device-id" are not.
        try {
            IZTLibBase base = IZTLibBase.getInstance();
            // String concatenation turns every value into a string, so a null becomes "null".
            headers.put("channel-id", "" + base.getPlatform());
            headers.put("device-model", "" + ZTDeviceInfo.getInstance().getDeviceModel());
            headers.put("device-id", "" + ZTDeviceUtil.getDeviceUdid(base.getContext()));
        } catch (Throwable e) {
            // no SDK instance yet: the game fields above are enough
        }
        return headers;
    }

    /** Headers of the channel-account conversion: the common ones plus the adapter name. */
    public static Map<String, Object> requestConvertHeader(String authCode) {
        // Uses the INTERFACE invocation, so "invocation" is "interface" in these headers.
        Map<String, Object> headers = requestHeader(GiantInvocation.INTERFACE, authCode);
        try {
            headers.put("adapter", "" + IZTLibBase.getInstance().getAdapter());
        } catch (Throwable e) {
        }
        return headers;
    }

    /** Gives the web page the same data as cookies of that host (a bare host means https). */
    public static void setWebRequestHeader(Context context, CookieManager cookieManager, String clientInfo,
                                           String gameId, String authcode, String url) {
        cookieManager.setAcceptCookie(true);
        String target = url.contains("://") ? url : "https://" + url;
        Map<String, Object> headers = requestHeader(authcode);
        // A non-empty gameId overrides the one from user info. "client-info" exists only in the
        // cookie form of the headers.
        if (!TextUtils.isEmpty(gameId)) {
            headers.put("game-id", gameId);
        }
        if (!TextUtils.isEmpty(clientInfo)) {
            headers.put("client-info", clientInfo);
        }
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            // One cookie per header. The value is Uri-encoded so that spaces, ";" or "=" in it do
            // not break the cookie string; a space, for example, becomes "%20".
            cookieManager.setCookie(target, entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue())));
        }
        // Writes the cookies to persistent storage so they are in place for the page's requests.
        cookieManager.flush();
    }
}
