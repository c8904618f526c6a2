/*
 * Holds one order as it goes to the pay service. Callers fill it with the constructors or setters,
 * and PayPlatformSdk.pay fills the empty fields it can. toParams then gives the form map, leaving
 * out null and empty fields, so the service sees only values that were set. productId and
 * productName go out as product_id and product_name; every other key matches its field name.
 */
package com.evvenia.gup.payment.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * An order as it is sent to the pay service.
 */
public class GiantPayReq {

    private String appid;
    private String pid;
    private String timestamp;
    private String extra;
    private String notify;
    private String uid;
    private String fee;
    private String order3rd;
    private String viewtype;
    private String v;
    private String sign;
    private String subject;
    private String paypeople;
    private String productId;
    private String productName;

    /**
     * Leaves every field null, for callers that fill the order through setters.
     */
    public GiantPayReq() {
    }

    /**
     * The four fields not taken here (subject, paypeople, productId, productName) stay null until
     * their setters run.
     */
    public GiantPayReq(String appid, String pid, String timestamp, String extra, String notify, String uid,
                       String fee, String order3rd, String viewtype, String v, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.extra = extra;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.v = v;
        this.sign = sign;
    }

    /** The non-empty fields as form parameters. */
    public Map<String, String> toParams() {
        // Builds a new map on each call, so callers may add entries, such as the token, without
        // changing the request.
        Map<String, String> params = new HashMap<>();
        put(params, "appid", appid);
        put(params, "pid", pid);
        put(params, "timestamp", timestamp);
        put(params, "extra", extra);
        put(params, "notify", notify);
        put(params, "uid", uid);
        put(params, "fee", fee);
        put(params, "order3rd", order3rd);
        put(params, "viewtype", viewtype);
        put(params, "v", v);
        put(params, "sign", sign);
        put(params, "subject", subject);
        put(params, "paypeople", paypeople);
        // These two keys differ from their field names.
        put(params, "product_id", productId);
        put(params, "product_name", productName);
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Empty and null values are both left out, so a field set to "" behaves as if it was never
        // set.
        if (value != null && value.length() > 0) {
            params.put(key, value);
        }
    }

    /**
     * PayPlatformSdk.pay reads these getters to decide which fields still need defaults.
     */
    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getFee() { return fee; }
    public void setFee(String fee) { this.fee = fee; }
    public String getOrder3rd() { return order3rd; }
    public void setOrder3rd(String order3rd) { this.order3rd = order3rd; }
    public void setSubject(String subject) { this.subject = subject; }
    public void setPaypeople(String paypeople) { this.paypeople = paypeople; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
}
