/*
 * Maps the action ids that platforms report to the login type strings the passport uses.
 */
package com.quadania.mobileappsdk.sharesdk;

/**
 * Action ids the platforms report and the login type the passport knows them by.
 */
public class GAShareType {
    /** TapTap login (MPlatformTapTap.doLogin). */
    public static final int ACTION_TAPTAP_LOGIN = 22;
    public static final String TYPE_TAPTAP = "20";

    /**
     * The login type of an action id; an id no platform here reports is passed on as it is.
     */
    public static String getTypeByActionId(int actionId) {
        // Example: 22 gives "20"; any other id, such as 7, gives its own digits, "7".
        switch (actionId) {
            case ACTION_TAPTAP_LOGIN:
                return TYPE_TAPTAP;
            default:
                return String.valueOf(actionId);
        }
    }
}
