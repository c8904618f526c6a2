/*
 * Plain data object for the logged-in account: public fields with matching getters and setters,
 * and no validation or copying, so whoever fills it decides what each field holds.
 */
package com.quadania.mobileappsdk.sdk;

/**
 * The logged-in account as the game reads it (getLoginUserInfo). Empty while nobody is logged in.
 */
public class GiantUserInfo {
    public String accid;
    /**
     * As an int it reads 0 until set, while the string fields read null.
     */
    public int channel;
    public String sign;
    public String token;
    public String entity;
    public String extraData;
    public String gaplaySign;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getGaplaySign() {
        return gaplaySign;
    }

    public void setGaplaySign(String gaplaySign) {
        this.gaplaySign = gaplaySign;
    }
}
