/*
 * Declares the calls a web page can make into the host: switching accounts, opening a URL
 * externally, looking up the bind type, real-name callbacks, info changes and closing pages.
 */
package com.evvenia.gup.aidl.interfaces;

public interface JsInterface{

    /**
     * 切换账号
     */
    public void switchAccount();

    public void openSystemWeb(String url);


    /**
     * 第三方登录绑定获取登录类型
     */
    public void bindGupType(String param);

    /**
     * 实名认证回调
     */
    public void authCallback();

    /**
     * 实名信息变更
     */
    public void changeInfo(String json);

    /**
     * 关闭当前页面
     */
    public void closePage();

    /**
     * 页面关闭回调
     */
    void onClosePage();

    /**
     * 登录账号类型回调
     */
    void loginAccountType(String type);
}
