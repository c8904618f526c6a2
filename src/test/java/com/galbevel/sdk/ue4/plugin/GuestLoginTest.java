/*
 * Checks that tapping the guest button on the login screen the game opens at startup sends a login
 * message carrying a token and leaves the SDK logged in.
 */
package com.galbevel.sdk.ue4.plugin;

import static org.junit.Assert.assertTrue;

import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Test;

public class GuestLoginTest extends SdkTestCase {

    @Test
    public void guestLoginFromTheLoginScreenReachesTheGame() throws Exception {
        MainGiantActivity screen = next(game.get(), MainGiantActivity.class);
        screen.findViewById(ResourceUtil.getId(screen, "evvenia_gup_login_btn")).performClick();
        String message = awaitMessage(1);
        // The what=1 prefix is what awaitMessage matched on; code=0 and an msg that opens a JSON
        // object are required here.
        assertTrue(message, message.startsWith("what=1&code=0&msg={"));
        assertTrue(message, message.contains("token"));
        assertTrue(GiantUE4SDK.isLogined());
    }
}
