/*
 * Runs one guest login from start to finish inside a Robolectric test. A StandInServer is started
 * first, and then GameActivity is built, whose onCreate initialises the SDK and asks for login.
 * After that, the SDK's passport, pay and data hosts are pointed at server.host(). The intent that
 * the game activity started is used to build MainGiantActivity, its guest button is clicked, and
 * the main looper is pumped until GiantUE4SDK reports a login or ten seconds pass.
 */
package com.galbevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs the example under Robolectric: the game's activity starts the SDK against the stand-in
 * server on 127.0.0.1, the login screen opens and a guest login is made from it. The native
 * stand-in prints each string the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The hosts are set after the game activity exists but before the login screen is built,
        // so the requests made from that screen go to the local server.
        for (String key : new String[]{"config.passport.host", "config.pay.host", "config.data.host"}) {
            IZTLibBase.getUserInfo().set(key, server.host());
        }
        // Robolectric records an activity started with startActivity but does not launch it, so
        // the intent sent during setup is taken here and built by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        MainGiantActivity screen = Robolectric.buildActivity(MainGiantActivity.class, intent).setup().get();
        System.out.println("login screen: " + screen.getClass().getSimpleName()
                + ", login types " + IZTLibBase.getUserInfo().get("config.login_button_list"));
        View guest = screen.findViewById(ResourceUtil.getId(screen, "evvenia_gup_login_btn"));
        System.out.println("tapping the guest button: " + guest.getTag());
        guest.performClick();
        // The login answer arrives asynchronously. Each pass runs whatever is queued on the main
        // looper and then sleeps 20 ms. The 10000 ms deadline ends the wait without failing the
        // test; only the final state is printed.
        long end = System.currentTimeMillis() + 10000;
        while (!GiantUE4SDK.isLogined() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("logged in: " + GiantUE4SDK.isLogined());
        server.stop();
    }
}
