package com.evvenia.gup.payment.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends orders and queries to the pay service (host from the setting config.pay.host).
 */
public class PayPlatformSdk {

    public static final int PAY_SUCCESS = 10;
    public static final int PAY_CANCEL = 60;
    public static final int PAY_FAILED = 70;
    public static final int PAY_NO_PERMISSION = 80;
    public static final int PAY_PROCESSING = 50;

    /** Message what of the query answers (getPaidList, getAlreadyPayList, querySkuDetailsAsync). */
    public static final int MSG_PAY_QUERY = 38;

    private static PayPlatformSdk instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private interface Answer {
        /** json is null when the request failed. */
        void onAnswer(JSONObject json, String error);
    }

    public static synchronized PayPlatformSdk getInstance() {
        if (instance == null) {
            instance = new PayPlatformSdk();
        }
        return instance;
    }

    /**
     * Sends the order; fields the request leaves empty come from the kept pay info and the
     * logged-in user. The callback runs on the main thread with the mapped result code.
     */
    public void pay(GiantPayReq req, final IPayCallback callback) {
        ZTPayInfo payInfo = IZTLibBase.getInstance().getPayInfo();
        if (payInfo != null) {
            if (TextUtils.isEmpty(req.getOrder3rd())) req.setOrder3rd(payInfo.getOrderId());
            if (TextUtils.isEmpty(req.getProductId())) req.setProductId(payInfo.getProductId());
            if (TextUtils.isEmpty(req.getProductName())) req.setProductName(payInfo.getProductName());
            if (TextUtils.isEmpty(req.getAppid())) req.setAppid(payInfo.getGameId());
            if (TextUtils.isEmpty(req.getFee())) req.setFee("" + payInfo.getAmount());
        }
        if (TextUtils.isEmpty(req.getAppid())) req.setAppid(IZTLibBase.getUserInfo().get("game_id"));
        if (TextUtils.isEmpty(req.getUid())) req.setUid(IZTLibBase.getUserInfo().get("accid"));
        Map<String, String> params = req.toParams();
        String token = IZTLibBase.getUserInfo().get("token");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        final String orderId = req.getOrder3rd();
        post("/pay/order", params, new Answer() {
            @Override
            public void onAnswer(JSONObject json, String error) {
                if (json == null) {
                    callback.onPayResp(PAY_FAILED, new BasePayResq(orderId, "", error));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                String status = data == null ? "" : data.optString("status");
                int code = json.optInt("code", -1);
                int result;
                if (code == 403) {
                    result = PAY_NO_PERMISSION;
                } else if (code != 0) {
                    result = PAY_FAILED;
                } else {
                    result = resultOf(status);
                }
                callback.onPayResp(result, new BasePayResq(orderId, status, json.optString("msg")));
            }
        });
    }

    private static int resultOf(String status) {
        if ("paid".equals(status)) return PAY_SUCCESS;
        if ("cancelled".equals(status)) return PAY_CANCEL;
        if ("processing".equals(status)) return PAY_PROCESSING;
        if ("forbidden".equals(status)) return PAY_NO_PERMISSION;
        return PAY_FAILED;
    }

    /** JSON describing the pay page version (page_type …), from the setting config.pay.dcversion. */
    public String getDcversion() {
        String dcversion = IZTLibBase.getUserInfo().get("config.pay.dcversion");
        return dcversion == null ? "" : dcversion;
    }

    /** The user's paid orders, sent to the game as message 38. */
    public void getPaidList(Map<String, String> params) {
        query("getPaidList", "/pay/paid_list", params);
    }

    /** The user's orders that were already paid, sent to the game as message 38. */
    public void getAlreadyPayList(Map<String, String> params) {
        query("getAlreadyPayList", "/pay/paid_list", params);
    }

    /** Details of the products named in "skus" (comma separated), sent to the game as message 38. */
    public void querySkuDetailsAsync(Map<String, String> params) {
        query("querySkuDetailsAsync", "/pay/sku_details", params);
    }

    private void query(final String function, String path, Map<String, String> params) {
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        if (TextUtils.isEmpty(form.get("uid")) && !TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid"))) {
            form.put("uid", IZTLibBase.getUserInfo().get("accid"));
        }
        post(path, form, new Answer() {
            @Override
            public void onAnswer(JSONObject json, String error) {
                ZTMessage message = new ZTMessage();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("function", function);
                    if (json != null && json.optInt("code", -1) == 0) {
                        message.errcode = 0;
                        obj.put("data", json.optJSONObject("data"));
                    } else {
                        message.errcode = -1;
                        obj.put("error", json == null ? error : json.optString("msg"));
                    }
                } catch (Exception e) {
                    message.errcode = -1;
                }
                message.setJson_obj(obj);
                IZTLibBase.getInstance().sendMessage(MSG_PAY_QUERY, message);
            }
        });
    }

    /** Form POST off the main thread; the answer comes back on the main thread. */
    private void post(final String path, final Map<String, String> params, final Answer answer) {
        final String host = IZTLibBase.getUserInfo().get("config.pay.host");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                    conn.disconnect();
                    json = new JSONObject(buf.toString("UTF-8"));
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = json;
                final String err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result, err);
                    }
                });
            }
        }).start();
    }
}
