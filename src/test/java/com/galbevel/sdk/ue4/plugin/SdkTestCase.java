/*
 * Gives each test a freshly set-up GameActivity whose passport, pay and data hosts point at
 * StandInServer, and captures every string the SDK hands to the native result listener. Tests call
 * the SDK on the main thread, then use waitUntil or awaitMessage to idle Robolectric's main looper
 * until an answer from a background request has arrived. next and open turn intents the game fired
 * into real activities, and guestLogin and openUserCenter chain those steps for tests that need a
 * logged-in user.
 */
package com.galbevel.sdk.ue4.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvenia.abroadgup.ui.GAUserCenterActivity;
import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.galbevel.example.GameActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the example's game activity against the stand-in server and records every string the
 * game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Shared by every test in the JVM: started once, with argument 0, then reset before each test
     * rather than restarted.
     */
    protected static StandInServer server;
    /**
     * Emptied before each test; the listener appends in arrival order, so the first entry for a
     * kind is the earliest one.
     */
    protected final List<String> received = new ArrayList<>();
    /**
     * Rebuilt in every startGame; tests read the intents it started from this controller.
     */
    protected ActivityController<GameActivity> game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        StandInServer.reset();
        received.clear();
        // setup() runs create, start and resume; subclasses change the appName extra by overriding
        // appName().
        game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("appName", appName())).setup();
        // Set only after setup() returns, so lookups made from here on see the server's host.
        for (String key : new String[]{"config.passport.host", "config.pay.host", "config.data.host"}) {
            IZTLibBase.getUserInfo().set(key, server.host());
        }
        // Each captured message is still handed on to a JniUtils, and its return value goes back
        // to the SDK, so the normal native path keeps running.
        final JniUtils jni = new JniUtils(1L, 2L);
        ((GiantListener) GiantUE4SDK.gaListener).setNativeResultListener(new NativeResultListener() {
            @Override
            public String onResult(String msg) {
                received.add(msg);
                return jni.onResult(msg);
            }
        });
    }

    @After
    public void stopGame() {
        // Finishes the lifecycle begun by setup(), so each test's activity is torn down before the
        // next one is built.
        game.pause().stop().destroy();
    }

    protected String appName() {
        return "GameDemo";
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s; each pass idles the main looper so callbacks posted by
        // request threads run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle also runs tasks posted by the step that met the condition; the assert fails
        // with "timed out" once ten seconds have passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a message of that kind and returns it. */
    protected String awaitMessage(final int what) throws InterruptedException {
        // The trailing & keeps what=1 from matching what=10 or what=12.
        final String prefix = "what=" + what + "&";
        waitUntil(() -> received.stream().anyMatch(m -> m.startsWith(prefix)));
        // Returns the earliest match, so a kind received twice yields its first message, not its
        // latest.
        for (String m : received) {
            if (m.startsWith(prefix)) {
                return m;
            }
        }
        return null;
    }

    /** Creates the activity the given one asked for last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // launch gets null and fails here; the intent's target class is not compared with type.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates the activity of that class the game started last, passing over others. */
    protected <T extends Activity> T open(Class<T> type) {
        // Idles first, so launches posted to the main looper have been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Pops started intents one by one and throws away those for other classes until the wanted
        // one or none is left; the discarded intents are lost to later next or open calls.
        do {
            intent = shadowOf(game.get()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("not started: " + type.getSimpleName(), intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the guest button of the login screen the game opened and waits for message 1. */
    protected void guestLogin() throws Exception {
        // Requires the login screen to be the first launch the game queued.
        MainGiantActivity screen = next(game.get(), MainGiantActivity.class);
        view(screen, "evvenia_gup_login_btn").performClick();
        awaitMessage(1);
    }

    /** A guest login, then the user center the game asks for. */
    protected GAUserCenterActivity openUserCenter() throws Exception {
        guestLogin();
        GiantUE4SDK.userCenter();
        // peek, unlike get, leaves the intent queued for next() to take.
        waitUntil(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        return next(game.get(), GAUserCenterActivity.class);
    }

    /**
     * Finds a view by its resource name through ResourceUtil, so tests need no generated R ids.
     */
    protected static <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(ResourceUtil.getId(screen, name));
    }

    /** How many strings the game received that start with the prefix. */
    protected long count(String prefix) {
        // Counts every message so far, repeats included; tests use it to show that something was
        // sent exactly once or not at all.
        return received.stream().filter(m -> m.startsWith(prefix)).count();
    }
}
