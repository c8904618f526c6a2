/*
 * Client for the pay service, reached through a lazily created singleton. pay fills any empty
 * order fields from the kept pay info and the logged-in user, posts the order and maps the
 * returned status string to a result code for IPayCallback. The three queries share query, which
 * copies the caller's parameters and adds the uid. Their answers go to the game as message 38,
 * whose JSON holds the function name plus either the data or the error text. All requests go
 * through post, which builds the URL from the config.pay.host setting.
 */
package com.evvenia.gup.payment.api;

import android.text.TextUtils;

import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends orders and queries to the pay service (host from the setting config.pay.host).
 */
public class PayPlatformSdk {

    /**
     * Result codes handed to IPayCallback; resultOf maps every status other than the four known
     * ones to PAY_FAILED.
     */
    public static final int PAY_SUCCESS = 10;
    public static final int PAY_CANCEL = 60;
    public static final int PAY_FAILED = 70;
    public static final int PAY_NO_PERMISSION = 80;
    public static final int PAY_PROCESSING = 50;

    /** Message what of the query answers (getPaidList, getAlreadyPayList, querySkuDetailsAsync). */
    public static final int MSG_PAY_QUERY = 38;

    private static PayPlatformSdk instance;

    /**
     * Synchronized so that two threads calling it at the same time still share one instance.
     */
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
        // Fields the caller left empty are filled from the kept pay info. Fields the caller did
        // set are never overwritten.
        ZTPayInfo payInfo = IZTLibBase.getInstance().getPayInfo();
        if (TextUtils.isEmpty(req.getOrder3rd())) req.setOrder3rd(payInfo.getOrderId());
        if (TextUtils.isEmpty(req.getProductId())) req.setProductId(payInfo.getProductId());
        if (TextUtils.isEmpty(req.getProductName())) req.setProductName(payInfo.getProductName());
        if (TextUtils.isEmpty(req.getAppid())) req.setAppid(payInfo.getGameId());
        // The amount is turned into text by concatenation, so an amount of 6 becomes "6".
        if (TextUtils.isEmpty(req.getFee())) req.setFee("" + payInfo.getAmount());
        if (TextUtils.isEmpty(req.getUid())) req.setUid(IZTLibBase.getUserInfo().get("accid"));
        Map<String, String> params = req.toParams();
        // The token is not a field of the request, so it is added to the parameter map directly,
        // and only when the user info has one.
        String token = IZTLibBase.getUserInfo().get("token");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        // Read after the defaulting above, so the callback gets the order id that was actually
        // sent.
        final String orderId = req.getOrder3rd();
        post("/pay/order", params, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                // A missing status gives "" from optString and so maps to PAY_FAILED; "paid" gives
                // 10.
                callback.onPayResp(resultOf(data.optString("status")), new BasePayResq(orderId));
            }

            @Override
            public void onFailure(int code, String msg) {
                // Every failure path, including the two below, ends here as PAY_FAILED with the
                // same order id.
                callback.onPayResp(PAY_FAILED, new BasePayResq(orderId));
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                onFailure(code, msg);
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                // A verification answer counts as a failed order.
                onFailure(code, null);
            }
        });
    }

    /**
     * Exact, case-sensitive match: "paid" gives 10, "cancelled" 60, "processing" 50, "forbidden"
     * 80, and anything else, such as "Paid", gives 70.
     */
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
        // Returns "" when the setting is missing, so callers never get null.
        return dcversion == null ? "" : dcversion;
    }

    /** The user's paid orders, sent to the game as message 38. */
    public void getPaidList(Map<String, String> params) {
        query("getPaidList", "/pay/paid_list", params);
    }

    /** The user's orders that were already paid, sent to the game as message 38. */
    public void getAlreadyPayList(Map<String, String> params) {
        // Uses the same path as getPaidList; only the function name in the answer differs, so the
        // game can tell the two answers apart.
        query("getAlreadyPayList", "/pay/paid_list", params);
    }

    /** Details of the products named in "skus" (comma separated), sent to the game as message 38. */
    public void querySkuDetailsAsync(Map<String, String> params) {
        query("querySkuDetailsAsync", "/pay/sku_details", params);
    }

    private void query(final String function, String path, Map<String, String> params) {
        // Posts a copy, so the caller's map is never changed; null params give a request with only
        // the uid.
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        // The uid is added only when the caller gave none and a logged-in accid exists.
        if (TextUtils.isEmpty(form.get("uid")) && !TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid"))) {
            form.put("uid", IZTLibBase.getUserInfo().get("accid"));
        }
        post(path, form, new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String authCode) {
                // Success: errcode 0, and the server JSON under "data".
                answer(function, 0, "data", data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure: errcode -1, and the message text under "error".
                answer(function, -1, "error", msg);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                onFailure(code, msg);
            }

            @Override
            public void onVerification(int code, JSONObject data) {
                // A verification answer becomes a failure carrying the server's "msg" text.
                onFailure(code, data.optString("msg"));
            }
        });
    }

    /**
     * Wraps one query answer as a ZTMessage. If the JSON cannot be built, the message is still
     * sent, with errcode -1 and whatever keys were added before the error.
     */
    private static void answer(String function, int errcode, String key, Object value) {
        ZTMessage message = new ZTMessage();
        message.errcode = errcode;
        JSONObject obj = new JSONObject();
        try {
            obj.put("function", function);
            obj.put(key, value);
        } catch (Exception e) {
            message.errcode = -1;
        }
        message.setJson_obj(obj);
        IZTLibBase.getInstance().sendMessage(MSG_PAY_QUERY, message);
    }

    /** Form POST to the pay host; the answer comes back on the main thread. */
    private static void post(String path, Map<String, String> params, ResponseCallback callback) {
        ZTHttpService.post().url(IZTLibBase.getUserInfo().get("config.pay.host") + path).addParams(params).enqueue(callback);
    }
}
