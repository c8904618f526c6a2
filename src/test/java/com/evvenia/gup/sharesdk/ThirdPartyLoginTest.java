/*
 * Drives the login screens, the user center and the facade through third-party logins, with
 * TapLoginHelper scripted to answer success, cancel or error, and StandInServer holding the
 * accounts that logins and binds create. Each test takes a started screen with next and clicks its
 * views through click, which first idles the main looper so the screens' click guards have passed.
 * It then reads what the game received through awaitMessage, received and count. The @Before step
 * resets TapLoginHelper to a default success, so tests that don't script it still log in. The
 * sorting test writes into the static MPlatformHandlImpl.platformConfig and removes its entries in
 * finally, so later tests see the map without them.
 */
package com.evvenia.gup.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.evvenia.abroadgup.ui.AccountSwitchActivity;
import com.evvenia.abroadgup.ui.GAUserCenterActivity;
import com.evvenia.abroadgup.ui.GupAccountListActivity;
import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.evvenia.abroadgup.view.TouristorDialog;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.ui.GiantWebViewActivity;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformHandlImpl;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.PassportRoutes;
import standin.StandInServer;

public class ThirdPartyLoginTest extends SdkTestCase {

    /** The TapTap entry of the login screen (login types 0|1|20: guest, email, TapTap). */
    private static final String TAPTAP_ICON = "evvenia_gup_login_type_iv_position1";

    /**
     * Runs before every test, so each starts with the helper answering success with kid tap-kid-1.
     * refusedTapTapAuthCodeIsSentThroughTapTapAgain relies on this default and looks the account
     * up by that kid.
     */
    @Before
    public void answerTapTapLogins() {
        TapLoginHelper.answerSuccess("tap-kid-1", "tap-mac-1");
    }

    /**
     * Idles 600 ms before every click, so a screen's 500 ms double-click guard has expired even
     * when the previous click came just before.
     */
    private void click(Activity screen, String name) {
        idleFor(600);
        screen.findViewById(ResourceUtil.getId(screen, name)).performClick();
    }

    /** Lets the screens' double-click guards (500 ms) pass. */
    private void idleFor(long millis) {
        // Advances the main looper's clock and runs the tasks due within it, so delayed posts run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Linear search for the account whose extra map records this kid under third_20. It returns
     * null when no login created one, and callers then fail on the first field they read.
     */
    private StandInServer.Account tapTapAccount(String kid) {
        for (StandInServer.Account a : StandInServer.accounts()) {
            if (kid.equals(a.extra.get("third_20"))) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void feishuOpensItsWebPageToLogInAndToBind() throws Exception {
        // Takes the login screen already started for the game, so the next call below returns the
        // screen that this login opens with the new config.
        next(game.get(), MainGiantActivity.class);
        // The app id and the button list 19|0 are set before login, so the new screen's main
        // button is the platform 19 entry and its page URL carries app_id fs-app-1.
        IZTLibBase.getUserInfo().set("config.feishu.appid", "fs-app-1");
        IZTLibBase.getUserInfo().set("config.login_button_list", "19|0");
        GiantUE4SDK.login(false, "");
        idleFor(600);
        MainGiantActivity main = next(game.get(), MainGiantActivity.class);
        click(main, "evvenia_gup_login_btn");
        GiantWebViewActivity login = next(main, GiantWebViewActivity.class);
        WebView page = login.findViewById(ResourceUtil.getId(login, "evvenia_base_web_view"));
        // op=0 marks the login page; the bind page checked below carries op=1 with the same app
        // id.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith("https://abd-passport-api.sdk.vendor.example/v2/third-redirecturi/19/url?op=0&app_id=fs-app-1&_"));

        // Binding is started directly with the login screen as its activity, so the bind page is
        // taken from main, not from the game.
        GiantUtil.bindFeiShu(main);
        GiantWebViewActivity bind = next(main, GiantWebViewActivity.class);
        page = bind.findViewById(ResourceUtil.getId(bind, "evvenia_base_web_view"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/19/url?op=1&app_id=fs-app-1&_"));
    }

    @Test
    public void tapTapOnTheLoginScreenLogsInWithTheTapTapAccount() throws Exception {
        // Overrides the default answer from the @Before step, so the account is found by
        // kid-login.
        TapLoginHelper.answerSuccess("kid-login", "mac-login");
        MainGiantActivity main = next(game.get(), MainGiantActivity.class);
        click(main, TAPTAP_ICON);

        String message = awaitMessage(1);
        assertTrue(message, message.startsWith("what=1&code=0&"));
        StandInServer.Account account = tapTapAccount("kid-login");
        // Type 20 is what the server records for this login, the same number as the third_20 key
        // the account was found by.
        assertEquals(20, account.type);
        assertTrue(message, message.contains(account.uid) && message.contains("\"type\":20"));
        assertEquals("tapclientid0001", TapLoginHelper.clientId);
    }

    @Test
    public void cancelledTapTapReachesTheGameOnlyOutsideTheScreens() throws Exception {
        TapLoginHelper.answerCancel();
        MainGiantActivity main = next(game.get(), MainGiantActivity.class);
        click(main, TAPTAP_ICON);
        // A short idle lets a cancel callback posted to the main looper run before the checks.
        idleFor(100);
        // The login screen keeps the player on it: a cancel is not a result for the game.
        assertTrue(received.isEmpty());
        assertFalse(main.isFinishing());

        // Through the facade with type 20 and no screen, the same cancel reaches the game as code
        // -2 and leaves the player logged out.
        GiantUE4SDK.login(20, "");
        assertTrue(awaitMessage(1), awaitMessage(1).startsWith("what=1&code=-2&"));
        assertFalse(GiantUE4SDK.isLogined());
    }

    @Test
    public void tapTapErrorIsReportedAsEachCallerWrites() throws Exception {
        // Read first, so the final check counts only this test's three helper logins: the icon
        // click, the prompt's TapTap button and the facade call.
        int logins = TapLoginHelper.loginCount;
        TapLoginHelper.answerError("no network");
        // Makes the guest login below count as a new visitor, which is what makes the screen show
        // the guest prompt.
        PassportRoutes.askNewVisitors = true;
        MainGiantActivity main = next(game.get(), MainGiantActivity.class);
        click(main, TAPTAP_ICON);

        // The guest prompt (its buttons: email, TapTap) after a new visitor's login.
        click(main, "evvenia_gup_login_btn");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TouristorDialog);
        TouristorDialog prompt = (TouristorDialog) ShadowDialog.getLatestDialog();
        // The prompt is a dialog, not an Activity, so click can't be used and its guard wait is
        // done by hand.
        idleFor(600);
        prompt.findViewById(ResourceUtil.getId(main, "evvenia_visitor_right_login")).performClick();
        idleFor(100);
        // On the screens (UI) ZTLibGiant keeps the -3 from the game: the player stays to choose again.
        assertTrue(prompt.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(received.isEmpty());

        GiantUE4SDK.login(20, "");
        assertTrue(awaitMessage(1), awaitMessage(1).startsWith("what=1&code=-3&"));
        // Three helper logins even though each one failed, so every caller retried through the
        // helper rather than reusing a result.
        assertEquals(3, TapLoginHelper.loginCount - logins);
    }

    @Test
    public void aPlatformMissingFromTheBuildTakesTheErrorPath() throws Exception {
        int logins = TapLoginHelper.loginCount;
        // Type 5 has no platform class in this build, so the login fails with -3 naming
        // MPlatformGP and never calls the TapTap helper.
        GiantUE4SDK.login(5, "");
        String message = awaitMessage(1);
        assertTrue(message, message.startsWith("what=1&code=-3&"));
        assertTrue(message, message.contains("MPlatformGP"));
        assertEquals(logins, TapLoginHelper.loginCount);
    }

    @Test
    public void guestBindsTapTapFromTheUserCenter() throws Exception {
        GAUserCenterActivity center = openUserCenter();
        StandInServer.Account guest = StandInServer.accounts().get(0);
        // The user center was opened after a guest login, so the only account is the guest with
        // type 0.
        assertEquals(0, guest.type);
        click(center, "evvenia_abroadgup_id_user_center_ll_bindaccount");
        GupAccountListActivity list = next(center, GupAccountListActivity.class);
        TapLoginHelper.answerSuccess("kid-bind", "mac-bind");
        // The bind list offers email then TapTap (the guest entry is left out).
        GridView grid = list.findViewById(ResourceUtil.getId(list, "evvenia_abroadgup_id_login_mode_gv"));
        // Position 1 is TapTap: with the guest entry dropped, email sits at position 0.
        grid.performItemClick(null, 1, 1);

        String message = awaitMessage(33);
        assertTrue(message, message.startsWith("what=33&code=0&"));
        // The bind message carries the type as the string "20", unlike the login message, which
        // carries the number 20.
        assertTrue(message, message.contains("\"type\":\"20\""));
        assertEquals(20, guest.type);
        assertEquals("kid-bind", guest.extra.get("third_20"));
        // The bind converts the guest account itself: the same object now has type 20 and the kid,
        // and no second account exists.
        assertEquals(1, StandInServer.accounts().size());
        // The saved account is now a TapTap one, and the user center shows no guest tip.
        assertEquals(20, new JSONArray(GiantUE4SDK.getGaAccountList()).getJSONObject(0).getInt("type"));
        GiantUE4SDK.userCenter();
        // userCenter starts its screen only after the facade call returns, so the test waits for
        // the started activity before taking it.
        waitUntil(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        GAUserCenterActivity bound = next(game.get(), GAUserCenterActivity.class);
        assertEquals(View.GONE, view(bound, "evvenia_abroadgup_id_tv_usercenter_tip").getVisibility());
    }

    @Test
    public void refusedTapTapAuthCodeIsSentThroughTapTapAgain() throws Exception {
        MainGiantActivity main = next(game.get(), MainGiantActivity.class);
        click(main, TAPTAP_ICON);
        // Waits for the first successful login, so the account and its auth code exist before the
        // code is revoked.
        awaitMessage(1);
        StandInServer.Account account = tapTapAccount("tap-kid-1");
        StandInServer.revokeAuthCode(account.authCode);
        int logins = TapLoginHelper.loginCount;

        GiantUE4SDK.login(false, "");
        // With a saved account, login(false) starts the saved-account screen; idling lets it be
        // started before next takes it.
        shadowOf(Looper.getMainLooper()).idle();
        AccountSwitchActivity saved = next(game.get(), AccountSwitchActivity.class);
        click(saved, "evvenia_gup_login_btn");

        // Two code-0 logins in total: the first one, and the re-login after the server refused the
        // saved code and the SDK went through TapTap again, which is the one extra helper login.
        waitUntil(() -> count("what=1&code=0&") == 2);
        assertEquals(logins + 1, TapLoginHelper.loginCount);
        assertTrue(received.get(received.size() - 1).contains(account.uid));
        // The re-login reaches the same server account, so no new account is created.
        assertEquals(1, StandInServer.accounts().size());
    }

    @Test
    public void platformsAreSortedBySortIdThenPlatformId() {
        HashMap<String, String> fb = new HashMap<>();
        fb.put("SortId", "3");
        HashMap<String, String> line = new HashMap<>();
        line.put("SortId", "1");
        // Gives the two module platforms below their SortId values; getAfterSortList then lists
        // them together with TapTap.
        MPlatformHandlImpl.platformConfig.put("MPlatformFB", fb);
        MPlatformHandlImpl.platformConfig.put("MPlatformLINE", line);
        try {
            List<String> order = new ArrayList<>();
            for (MPlatform p : MPlatformReflect.getAfterSortList()) {
                order.add(p.getPlatformName() + ":" + p.getSortId() + ":" + p.getPlatformId());
            }
            // The build order is FB, LINE, TapTap (TapTap's SortId is 1 in mars_share_sdk.xml).
            assertEquals("[MPlatformLINE:1:10, MPlatformTapTap:1:20, MPlatformFB:3:6]", order.toString());
        } finally {
            // The map is static, so these entries are removed even when the assertion fails.
            MPlatformHandlImpl.platformConfig.remove("MPlatformFB");
            MPlatformHandlImpl.platformConfig.remove("MPlatformLINE");
        }
    }

    /** Stands in for a platform module (e.g. Facebook, LINE) that a build may include. */
    public abstract static class ModulePlatform extends MPlatform {
        private final int id;

        protected ModulePlatform(int id) {
            this.id = id;
        }

        @Override
        public String getPlatformName() {
            // The simple class name, such as MPlatformFB, has to match the platformConfig key
            // under which the sorting test puts that platform's SortId.
            return getClass().getSimpleName();
        }

        @Override
        public int getPlatformId() {
            return id;
        }

        /**
         * The login, share and result hooks do nothing, so these platforms can be listed and
         * sorted but never log anyone in.
         */
        @Override
        public void handleResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void loginInner(Activity activity) {
        }

        @Override
        public void logout() {
        }

        @Override
        public void userInner(Object obj) {
        }

        @Override
        public void shareInner(Activity activity, GAShareParams params, int type) {
        }

        @Override
        public void doShare(Activity activity, GAShareParams params, int actionType, MShareSDKCallback callback) {
        }

        @Override
        public void doLogin(Activity activity, MShareSDKCallback callback) {
        }

        @Override
        public String getVersion() {
            return "0";
        }

        @Override
        public MPlatform getPlatformType() {
            return this;
        }
    }
}
