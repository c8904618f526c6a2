/*
 * String constants shared by the account SDK: the setting that picks the passport host, the
 * request paths, the prefs keys of the current user and the web page's intent extras. There is no
 * logic here. The values are part of what goes over the wire and where stored data is found, so
 * changing one changes what is sent, or orphans data saved under the old key.
 */
package com.evvenia.gup.common;

/**
 * Constants of the account SDK. Url holds paths on the passport host: ZTHttpService puts the host
 * from the setting config.passport.host in front of every path that starts with "/".
 */
public class GiantConsts {

    /**
     * Name of the setting that holds the host the Url paths are prefixed with.
     */
    public static final String PASSPORT_HOST_KEY = "config.passport.host";
    public static final String PASSPORT_HOST_DEFAULT = "https://passport-api.sdk.vendor.example";

    /**
     * Every path here starts with "/v2/", and the leading "/" is what makes ZTHttpService add the
     * host. A path without it would be used as written.
     */
    public static class Url {
        public static final String REQ_URL_POST_GUEST_LOGIN = "/v2/login/guest";
        public static final String REQ_URL_POST_AUTO_LOGIN = "/v2/login/auth-code";
        public static final String REQ_URL_POST_LOGIN = "/v2/login/password";
        public static final String REQ_URL_POST_MOBILEREGISTER = "/v2/login/mobile";
        public static final String REQ_URL_POST_SMS_CAPTCHA = "/v2/sms/captcha";
        public static final String REQ_URL_POST_ONEKEY_LOGIN = "/v2/login/one-key";
        public static final String REQ_URL_POST_THIRDLOGIN = "/v2/login/third";
        /**
         * Used by ThirdBindApi.thirdBind.
         */
        public static final String REQ_URL_POST_THIRDBIND = "/v2/user/third-bind";
        public static final String GIANT_URL_CHANNEL_LOGIN = "/v2/login/channel";
        public static final String REQ_URL_POST_REALNAME_INFO = "/v2/user/realname";
        public static final String REQ_URL_POST_EMAIL_CHECK = "/v2/email/check";
        public static final String REQ_URL_POST_EMAIL_CAPTCHA = "/v2/email/captcha";
        public static final String REQ_URL_POST_EMAIL_LOGIN = "/v2/email/login";
        public static final String REQ_URL_POST_EMAIL_REGISTER = "/v2/email/register";
        public static final String REQ_URL_POST_EMAIL_SET_PASSWORD = "/v2/email/set-password";
        public static final String REQ_URL_POST_EMAIL_RESET_KEY = "/v2/email/reset-key";
        public static final String REQ_URL_POST_EMAIL_RESET_PASSWORD = "/v2/email/reset-password";
        public static final String REQ_URL_POST_EMAIL_BIND = "/v2/email/bind";
    }

    /**
     * Prefs keys of the current user, written by GiantUtil.saveLogin. The view name is stored
     * AES-encrypted, and the level holds the account type as an int.
     */
    public static class UserInfo {
        public static final String GIANT_USER_UID = "giant_user_uid";
        public static final String GIANT_USER_VIEW_NAME = "giant_user_view_name";
        public static final String GIANT_USER_LEVEL = "giant_user_level";
    }

    public static class IntentKey {
        public static final String GIANT_INTENTKEY_ISINDEX = "giant_intentkey_isindex";
    }

    /** Intent extras of GiantWebViewActivity, and the real-name page path under /v2/. */
    public static class WebViewUrl {
        public static final String WEB_TYPE = "web_type";
        public static final String WEB_ACCOUNT = "web_account";
        /**
         * Set by GiantUtil.openFeiShu only for web type 9, together with WEB_UID. WEB_THIRD_APPID
         * goes with both types 8 and 9.
         */
        public static final String WEB_AUTHCODE = "web_authcode";
        public static final String WEB_PHONENUM = "web_phonenum";
        public static final String WEB_CLIENTINFO = "web_clientinfo";
        public static final String WEB_LOGIN_TYPE = "web_login_type";
        public static final String WEB_UID = "web_uid";
        public static final String WEB_THIRD_APPID = "web_third_appid";
        /**
         * Unlike the Url paths, this has no leading "/". As written, ZTHttpService's host prefix
         * rule does not apply to it.
         */
        public static final String URL_IDCADE_AUTHENTICATION = "quadania/user-center/idcard-auth";
    }
}
