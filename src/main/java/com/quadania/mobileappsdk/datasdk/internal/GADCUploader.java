/*
 * Posts data SDK events over HttpURLConnection and reports whether the service accepted them. Both
 * upload methods build the URL from host, turn their input into a byte body and share post, which
 * sends it with ten-second connect and read timeouts. Any exception is logged and reported as
 * false, so callers see only success or failure.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends events to the collection service at setting config.data.host: one signed event as JSON to
 * /data/event, a zip of event files to /data/upload.
 */
public final class GADCUploader {

    public static final String DEFAULT_HOST = "https://data-api.sdk.vendor.example";

    private GADCUploader() {
    }

    static String host() {
        String host = GADCPreferences.setting("config.data.host");
        if (TextUtils.isEmpty(host)) host = DEFAULT_HOST;
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /** Uploads one event; true when the service answered 200. */
    public static boolean uploadSingleContent(Context context, Map<String, Object> data) {
        try {
            // Every value is sent as a string, as mapS2Json writes it.
            return post(host() + "/data/event", "application/json; charset=utf-8",
                    GADCMap2Json.mapS2Json(data).getBytes("UTF-8"));
        } catch (Exception e) {
            GADCLog.e(e, "uploadSingleContent error");
            return false;
        }
    }

    /** Uploads a zip of event files; true when the service answered 200. */
    public static boolean uploadZip(Context context, File zip) {
        try {
            InputStream in = new FileInputStream(zip);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
            in.close();
            return post(host() + "/data/upload", "application/zip", bytes.toByteArray());
        } catch (Exception e) {
            GADCLog.e(e, "uploadZip error");
            return false;
        }
    }

    private static boolean post(String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            GADCLog.d("upload " + url + " -> " + code);
            // Any other status, including other 2xx codes, counts as failure.
            return code == 200;
        } finally {
            // Runs even when writing or reading throws, releasing the connection before the
            // exception reaches the caller's catch.
            conn.disconnect();
        }
    }
}
