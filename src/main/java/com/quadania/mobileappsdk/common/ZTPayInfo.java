/*
 * Plain holder for one payment request, filled field by field through setters with no checks and
 * no derived values. Every string field stays null and the int fields amount and exchangeRatio
 * stay 0 until set. Only order id, game id, product id and name, amount, zone id and the extra
 * JSON have getters here, so the other fields are set but not read within this class. jsonExtra
 * holds the object reference as passed in.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * One payment as the game asks for it (GiantUE4SDK.pay); jsonExtra carries the official order fields.
 */
public class ZTPayInfo {
    private String openid;
    private String channelId;
    private String currency;
    private String adapter;
    private String orderId;
    private String gameId;
    private String account;
    private String moneyName;
    private String charName;
    private String serverName;
    private String extra;
    /**
     * The object itself is stored, not a copy, so changes the caller makes after setJsonExtra are
     * seen through getJsonExtra.
     */
    private JSONObject jsonExtra;
    private String productId;
    private String productName;
    /**
     * Plain int with no unit or range check; it reads as 0 when setAmount was never called.
     */
    private int amount;
    private String zoneId;
    /**
     * Defaults to 0 when setExchangeRatio is not called.
     */
    private int exchangeRatio;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public JSONObject getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setExchangeRatio(int exchangeRatio) {
        this.exchangeRatio = exchangeRatio;
    }
}
