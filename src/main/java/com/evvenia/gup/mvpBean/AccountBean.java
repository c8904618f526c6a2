/*
 * Plain serializable holder for one saved account: user id, display name, numeric type, account
 * name, auth code, login count and a common-use flag. Each has a getter and setter with no checks
 * or logic between them.
 */
package com.evvenia.gup.mvpBean;

import java.io.Serializable;

/**
 * A saved account: filled by gson from a login answer's "account" object and by DBManager.
 */
public class AccountBean implements Serializable {
    private String uid;
    private String view_name;
    private int type;
    private String account;
    private String authCode;
    /**
     * Nothing in this class changes the count; it holds only what a caller or the parser set.
     */
    private int loginCount;
    private boolean commonUse;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getView_name() { return view_name; }
    public void setView_name(String view_name) { this.view_name = view_name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public int getLoginCount() { return loginCount; }
    public void setLoginCount(int loginCount) { this.loginCount = loginCount; }
    public boolean isCommonUse() { return commonUse; }
    public void setCommonUse(boolean commonUse) { this.commonUse = commonUse; }
}
