/*
 * Builds a form-encoded POST and sends it on a new thread for each enqueue. Parameters and headers
 * are stored as strings in insertion order. execute resolves the URL, writes the body and reads
 * the answer and the authcode header, then posts one callback to the main looper. deliver parses
 * the body as the JSON envelope and picks success, verification, or failure with or without data
 * by its code. Network I/O failures go to onNetErrorResponse instead.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.os.Handler;
import android.os.Looper;

import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form POST sent off the main thread; the answer's envelope {code, msg, data} is handed to the
 * callback on the main thread.
 */
public class ZTPostBuilder {
    private String url;
    /**
     * Insertion order is kept, so the form lists parameters as they were added; a repeated key
     * keeps its first position but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public ZTPostBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ZTPostBuilder addParams(Map<String, ?> params) {
        putAll(params, this.params);
        return this;
    }

    public ZTPostBuilder addHeader(Map<String, ?> headers) {
        putAll(headers, this.headers);
        return this;
    }

    private static void putAll(Map<String, ?> from, Map<String, String> to) {
        if (from != null) {
            for (Map.Entry<String, ?> entry : from.entrySet()) {
                // Null values are skipped rather than sent as "null"; other values go through
                // String.valueOf.
                if (entry.getValue() != null) {
                    to.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    public void enqueue(final ResponseCallback callback) {
        // Each call starts its own thread, so concurrent requests have no order among themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(callback);
            }
        }, "ZTHttpService").start();
    }

    private void execute(final ResponseCallback callback) {
        final int status;
        final String body;
        final String authCode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ZTHttpService.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This is set before the custom headers, so a Content-Type passed to addHeader
            // replaces it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            byte[] form = formBody().getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            out.write(form);
            out.close();
            status = connection.getResponseCode();
            // A status of 400 or above carries its body on the error stream, where getInputStream
            // would throw.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null when there is no body. That gives an empty string,
            // which fails to parse and ends in onFailure(status, body).
            body = in == null ? "" : read(in);
            authCode = connection.getHeaderField("authcode");
            connection.disconnect();
        } catch (final IOException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNetErrorResponse(e);
                    }
                }
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    deliver(callback, status, body, authCode);
                }
            }
        });
    }

    private static void deliver(ResponseCallback callback, int status, String body, String authCode) {
        JSONObject envelope;
        try {
            envelope = new JSONObject(body);
        } catch (JSONException e) {
            callback.onFailure(status, body);
            return;
        }
        // A missing code falls back to the HTTP status; e.g. a 200 answer {"msg":"ok"} gets code
        // 200 and counts as a failure, not a success.
        int code = envelope.optInt("code", status);
        String msg = envelope.optString("msg", "");
        JSONObject data = envelope.optJSONObject("data");
        if (code == 0) {
            // Answers without a data object are handed over whole (e.g. the channel login's).
            callback.onSuccess(code, data != null ? data : envelope, authCode != null ? authCode : "");
        } else if (code == ZTHttpService.CODE_VERIFICATION) {
            callback.onVerification(code, envelope);
        } else if (data != null) {
            // When a failure carries a data object, the three-argument overload passes those
            // details on.
            callback.onFailure(code, msg, data);
        } else {
            callback.onFailure(code, msg);
        }
    }

    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are form-encoded; e.g. a space becomes '+' and '&' becomes %26.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the answer declares.
        return buffer.toString("UTF-8");
    }
}
