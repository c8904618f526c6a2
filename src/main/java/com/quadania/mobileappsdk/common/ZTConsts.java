/*
 * Collects the core SDK's constants in one class. These are the numeric message ids handed to the
 * listener, the preference keys for language and push alias, the name of the properties file with
 * its adapter key and a default adapter class name, and the prefix of a group-join URI.
 */
package com.quadania.mobileappsdk.common;

/**
 * Constants of the core SDK.
 */
public class ZTConsts {

    /** Message ids (the "what" handed to the listener). */
    public static class Message {
        /**
         * These are the values passed as the what argument of IZTListener.onFinished; the numbers
         * are not consecutive, so a new id must be checked against the existing ones.
         */
        public static final int LOGIN = 1;
        public static final int PAY = 3;
        public static final int LOGOUT = 4;
        public static final int QUIT = 7;
        public static final int SWITCH_ACCOUNT = 8;
        public static final int CLOSE = 23;
        public static final int SCAN_CODE_LOGIN = 25;
        public static final int SHARE = 32;
        public static final int REAL_NAME = 34;
        public static final int ACTIVE = 48;
        public static final int ACTIVE_CLOSE = 50;
    }

    public static class SharePreferenceParams {
        public static final String EVVENIA_LANGUAGE = "evvenia_base_Language";
        public static final String EVVENIA_LANGUAGE_ZH = "zh";
        /**
         * ZTBaseUtils writes and reads the push alias under this key in the evvenia_sdk_prefs
         * file.
         */
        public static final String PUSH_ALIAS = "evvenia_push_alias";
    }

    public static final String CONFIG_FILE = "giant_sdk_config.properties";
    /**
     * CONFIG_ADAPTER is a key inside the CONFIG_FILE properties file, and DEFAULT_ADAPTER is a
     * fully qualified class name kept next to it.
     */
    public static final String CONFIG_ADAPTER = "config.adapter";
    public static final String DEFAULT_ADAPTER = "com.evvenia.gup.ZTLibGiant";
    /** The group-join page; the group key is appended. */
    public static final String JOIN_GROUP_URI = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
}
