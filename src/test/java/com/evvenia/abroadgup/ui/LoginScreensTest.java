/*
 * Drives the login screens end to end against StandInServer: each test opens activities, taps
 * views found by resource name and waits for messages the game receives. Messages begin
 * "what=N&code=C&msg=", and what=1 carries login results whose msg is JSON; count and awaitCount
 * filter by that prefix. Helpers create guest logins through the first screen or without screens,
 * write saved accounts directly, and delete pop-up rows through the confirmation dialog. Several
 * tests rely on the number of earlier login messages, so each awaitCount target is a running
 * total.
 */
package com.evvenia.abroadgup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.abroadgup.view.TouristorDialog;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.PassportRoutes;
import standin.StandInServer;

public class LoginScreensTest extends SdkTestCase {

    @Test
    public void moreLoginTypesOpenTheListOfTheRest() throws Exception {
        // The screen is opened once before the config is overridden and again after the login
        // call, so the second one is built with six configured types.
        open(MainGiantActivity.class);
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|20|5|6|19");
        GiantUE4SDK.login(false, "");
        MainGiantActivity screen = open(MainGiantActivity.class);
        // With six types the third icon slot is tagged "-1" rather than a login type, and tapping
        // it opens the list of the remaining types, two in this configuration.
        assertEquals("-1", view(screen, "evvenia_gup_login_type_iv_position3").getTag());
        view(screen, "evvenia_gup_login_type_iv_position3").performClick();
        GupAccountListActivity list = next(screen, GupAccountListActivity.class);
        GridView grid = (GridView) view(list, "evvenia_abroadgup_id_login_mode_gv");
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // The grid's second entry starts an activity whose web_type extra is 8.
        Intent feishu = shadowOf(list).getNextStartedActivity();
        assertEquals(8, feishu.getIntExtra("web_type", 0));
    }

    @Test
    public void firstLoginOffersTheConfiguredTypesAndAGuestLogsIn() throws Exception {
        MainGiantActivity screen = open(MainGiantActivity.class);
        // config.login_button_list=0|1|20: guest and email buttons, TapTap in the first icon slot
        assertEquals("0", view(screen, "evvenia_gup_login_btn").getTag());
        assertEquals("1", view(screen, "evvenia_gup_login_btn2").getTag());
        assertEquals("20", view(screen, "evvenia_gup_login_type_iv_position1").getTag());
        assertEquals(View.VISIBLE, view(screen, "evvenia_gup_login_type_ll_position1").getVisibility());

        view(screen, "evvenia_gup_login_btn").performClick();
        // The guest login is the first login message the game gets.
        JSONObject login = loginData(awaitCount(1, 1));
        assertTrue(login.getString("account").startsWith("guest_"));
        // The token the game receives is the one the server issued for that guest account.
        assertEquals(StandInServer.byAccount(login.getString("account")).token, login.getString("token"));
        assertWelcomeToast();
    }

    @Test
    public void guestPromptContinueFinishesTheGuestLogin() throws Exception {
        // Makes the server ask new visitors to confirm, so the guest tap stops at the prompt
        // dialog.
        PassportRoutes.askNewVisitors = true;
        MainGiantActivity screen = open(MainGiantActivity.class);
        view(screen, "evvenia_gup_login_btn").performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TouristorDialog);
        TouristorDialog prompt = (TouristorDialog) ShadowDialog.getLatestDialog();
        // No login message before the prompt is answered.
        assertFalse(received.stream().anyMatch(m -> m.startsWith("what=1&")));

        prompt.findViewById(ResourceUtil.getId(screen, "evvenia_gup_id_visitor_dialog_login")).performClick();
        assertTrue(loginData(awaitCount(1, 1)).getString("account").startsWith("guest_"));
        assertFalse(prompt.isShowing());
        assertWelcomeToast();
    }

    @Test
    public void loginAgainShowsTheSavedAccount() throws Exception {
        JSONObject guest = guestLoginData();
        GiantUE4SDK.login(false, "");
        AccountSwitchActivity screen = open(AccountSwitchActivity.class);
        // The guest just logged in is the saved account shown, with its tip visible.
        assertEquals(guest.getString("view_name"), text(screen, "evvenia_gup_id_tv_account"));
        assertEquals(View.VISIBLE, view(screen, "evvenia_gup_id_tv_account_tip").getVisibility());
    }

    @Test
    public void pickAnotherSavedAccountFromThePopUpAndLogIn() throws Exception {
        JSONObject first = guestLoginData();
        JSONObject second = newGuestWithoutScreens();
        GiantUE4SDK.login(false, "");
        AccountSwitchActivity screen = open(AccountSwitchActivity.class);
        // The second guest is newest, so it is shown first.
        assertEquals(second.getString("view_name"), text(screen, "evvenia_gup_id_tv_account"));

        view(screen, "evvenia_gup_id_iv_account_arrow").performClick();
        ListView list = popupList(screen);
        list.performItemClick(null, 1, 1);   // newest first: the first account is the second row
        assertEquals(first.getString("view_name"), text(screen, "evvenia_gup_id_tv_account"));

        view(screen, "evvenia_gup_login_btn").performClick();
        // Third login message: first guest, second guest, then this one; a successful login also
        // finishes the screen.
        assertEquals(first.getString("uid"), loginData(awaitCount(1, 3)).getString("uid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteSavedAccountsUntilTheLoginScreenReturns() throws Exception {
        JSONObject first = guestLoginData();
        newGuestWithoutScreens();
        GiantUE4SDK.login(false, "");
        AccountSwitchActivity screen = open(AccountSwitchActivity.class);

        view(screen, "evvenia_gup_id_iv_account_arrow").performClick();
        // Row 0 is the newer guest; afterwards only the first is stored and shown.
        deleteRow(screen, popupList(screen), 0);
        List<AccountBean> saved = DBManager.getInstance(screen).queryAll();
        assertEquals(1, saved.size());
        assertEquals(first.getString("uid"), saved.get(0).getUid());
        assertEquals(first.getString("view_name"), text(screen, "evvenia_gup_id_tv_account"));

        deleteRow(screen, popupList(screen), 0);
        assertTrue(DBManager.getInstance(screen).queryAll().isEmpty());
        // Deleting the last saved account finishes this screen, and the first login screen opens
        // again.
        assertTrue(screen.isFinishing());
        assertNotNull(open(MainGiantActivity.class));
    }

    @Test
    public void rejectedAuthCodeOnTheSavedAccountScreen() throws Exception {
        JSONObject guest = guestLoginData();
        // The server stops accepting the guest's stored auth code, so the next login with it is
        // refused.
        StandInServer.revokeAuthCode(DBManager.getInstance(game.get()).queryAuthCode(guest.getString("uid")));
        GiantUE4SDK.login(false, "");
        AccountSwitchActivity screen = open(AccountSwitchActivity.class);
        view(screen, "evvenia_gup_login_btn").performClick();
        waitUntil(() -> "auth code invalid, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // Only the original guest login reached the game, and the screen stays open for another
        // try.
        assertEquals(1, count(1));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void autoLoginWithASavedAccountNeedsNoTap() throws Exception {
        JSONObject guest = guestLoginData();
        GiantUE4SDK.login(true, "");
        open(ProgressActivity.class);
        // The second login message, from the auto-login with no tap on any screen.
        assertEquals(guest.getString("uid"), loginData(awaitCount(1, 2)).getString("uid"));
    }

    @Test
    public void eachScreenShowsTheNetworkErrorWhenTheStandInIsStopped() throws Exception {
        // With the server down each login path must show ZTException.ConnectException as its
        // toast.
        server.stop();
        server = null;   // the next test starts a new one
        MainGiantActivity main = open(MainGiantActivity.class);
        view(main, "evvenia_gup_login_btn").performClick();
        waitUntil(() -> ZTException.ConnectException.equals(ShadowToast.getTextOfLatestToast()));

        // An account is written directly so the saved-account screen has one to log in with.
        saveAccount("20001", 0, "acUnreachable");
        GiantUE4SDK.login(false, "");
        AccountSwitchActivity saved = open(AccountSwitchActivity.class);
        // Reset before each tap so waitUntil cannot pass on the previous screen's toast.
        ShadowToast.reset();
        view(saved, "evvenia_gup_login_btn").performClick();
        waitUntil(() -> ZTException.ConnectException.equals(ShadowToast.getTextOfLatestToast()));

        GiantUE4SDK.login(true, "");
        ShadowToast.reset();
        ProgressActivity progress = open(ProgressActivity.class);
        waitUntil(() -> ZTException.ConnectException.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AccountSwitchActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        // None of the three attempts delivered a login message.
        assertEquals(0, count(1));
        // 412: the device-support notice returns to the saved accounts when confirmed
        progress.onAuthLoginFailure(412, "");
        // The notice's content view; the second child of its first layout is the control tapped to
        // confirm.
        ViewGroup notice = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) notice.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(AccountSwitchActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchOfflineLogoutAndQuitReachTheGame() throws Exception {
        JSONObject guest = guestLoginData();
        GiantUE4SDK.switchUser();
        // switchUser reports message 8 to the game, and the saved-account screen can then be
        // opened.
        awaitMessage(8);
        assertNotNull(open(AccountSwitchActivity.class));

        GiantUE4SDK.offelineLogin();
        // The offline login delivers the guest's existing token as the second login message.
        assertEquals(guest.getString("token"), loginData(awaitCount(1, 2)).getString("token"));

        // Logout through callFunction reports what=4 with code 0 and clears the logged-in state.
        assertTrue(GiantUE4SDK.callFunction("bindGupType", "action=logout"));
        assertTrue(awaitMessage(4).startsWith("what=4&code=0"));
        assertFalse(GiantUE4SDK.isLogined());
        GiantUE4SDK.offelineLogin();
        // After logout an offline login fails: the third login message has code -1.
        assertTrue(awaitCount(1, 3).startsWith("what=1&code=-1"));

        GiantUE4SDK.quitQuadaNia();
        // Quitting reports what=7 with code 0.
        assertTrue(awaitMessage(7).startsWith("what=7&code=0"));
    }

    // ---------------------------------------------------------------- helpers

    /** A guest login from the first login screen; returns the login message's data. */
    private JSONObject guestLoginData() throws Exception {
        MainGiantActivity screen = open(MainGiantActivity.class);
        view(screen, "evvenia_gup_login_btn").performClick();
        // Waiting for one more than the current count lets this run after earlier logins in the
        // same test.
        return loginData(awaitCount(1, count(1) + 1));
    }

    /** A new visitor logged in through the facade's interface login (the saved visitor forgotten). */
    private JSONObject newGuestWithoutScreens() throws Exception {
        // Removing the stored visitor info makes the next interface login create a new guest
        // instead of reusing the last one.
        ZTSharedPrefs.remove(game.get(), "giant_visitor_login_info");
        int before = count(1);
        // The int overload of login, used without opening any screen.
        GiantUE4SDK.login(0, "");
        return loginData(awaitCount(1, before + 1));
    }

    private void saveAccount(String uid, int type, String authCode) {
        AccountBean bean = new AccountBean();
        bean.setUid(uid);
        bean.setType(type);
        bean.setView_name("Player" + uid);
        bean.setAccount("player" + uid);
        bean.setAuthCode(authCode);
        DBManager.getInstance(game.get()).saveAccount(bean);
    }

    private static ListView popupList(Activity screen) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content.findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_popwin_account_lv"));
    }

    /** Taps the delete icon of that pop-up row, then "Delete" in the confirmation. */
    private void deleteRow(Activity screen, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_popwin_item_delete")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_tips_right")).performClick();
        // Drains the main looper so the deletion's posted work is done before the caller checks
        // the store or the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertWelcomeToast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        TextView text = toast.getView().findViewById(ResourceUtil.getId(game.get(), "evvenia_gup_toast_txt"));
        // The toast uses a custom view; its text must end with the welcome string resource, and
        // the full text is the failure message.
        assertTrue(text.getText().toString(), text.getText().toString()
                .endsWith(ResourceUtil.getStringForResName(game.get(), "evvenia_abroadgup_string_weicome")));
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private int count(int what) {
        // The "&" keeps "what=1" from also counting "what=10" messages.
        String prefix = "what=" + what + "&";
        return (int) received.stream().filter(m -> m.startsWith(prefix)).count();
    }

    /** Waits until the game has received n messages of that kind and returns the last. */
    private String awaitCount(int what, int n) throws InterruptedException {
        waitUntil(() -> count(what) >= n);
        String prefix = "what=" + what + "&";
        String last = null;
        // Returns the latest matching message, which is the nth only when no more have arrived
        // yet.
        for (String m : received) {
            if (m.startsWith(prefix)) {
                last = m;
            }
        }
        return last;
    }

    private static JSONObject loginData(String message) throws Exception {
        assertTrue(message, message.startsWith("what=1&code=0&msg="));
        // Example: "what=1&code=0&msg={"uid":"5"}" parses to an object with uid "5"; a failure
        // such as code=-1 fails the assertion with the message as its text.
        return new JSONObject(message.substring("what=1&code=0&msg=".length()));
    }
}
