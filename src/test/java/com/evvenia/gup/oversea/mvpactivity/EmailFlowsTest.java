/*
 * Drives the email screens end to end, sending taps through the real views, with accounts kept by
 * StandInServer and captchas read back from EmailRoutes. Each test opens the email login from the
 * main screen, then waits on one visible change per step before typing the next value, because
 * every server step answers asynchronously. The click helper idles the main looper before each tap
 * so screens accept taps in quick succession. The login, close and bind results are checked in the
 * messages the game receives (`received`), in the StandInServer account records and in the SDK's
 * login state.
 */
package com.evvenia.gup.oversea.mvpactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenia.abroadgup.ui.GAUserCenterActivity;
import com.evvenia.abroadgup.ui.GupAccountListActivity;
import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.EmailRoutes;
import standin.StandInServer;

public class EmailFlowsTest extends SdkTestCase {

    private static final String EDIT = "evvenia_abroadgup_id_email_login_edit_text";
    private static final String BUTTON = "evvenia_abroadgup_id_email_login_button";
    private static final String COUNTDOWN = "evvenia_abroadgup_id_email_login_countdown";
    private static final String BACK = "evvenia_abroadgup_id_email_login_title_back_button";
    private static final String FORGET = "evvenia_abroadgup_id_email_login_forget_password";
    private static final String CLOSE = "evvenia_abroadgup_id_close";

    /** Taps the view after the screens' double-click guard (500 ms) has passed. */
    private void click(Activity screen, String name) {
        // Idling 600 ms moves Robolectric's clock past the 500 ms guard, so a tap made right after
        // an earlier one is not dropped as a double click; 600 > 500 leaves a 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view(screen, name).performClick();
    }

    /**
     * The text is set before the tap because the button reads the edit field when clicked; one
     * field serves every step (address, captcha, password), so the same two views are reused.
     */
    private void submit(Activity screen, String edit, String text, String button) {
        ((EditText) view(screen, edit)).setText(text);
        click(screen, button);
    }

    private String string(Activity screen, String name) {
        return ResourceUtil.getStringForResName(screen, name);
    }

    /**
     * The email entry is the second login button on MainGiantActivity, which the game activity
     * opens first.
     */
    private EmailLoginActivity openEmailLogin() {
        MainGiantActivity main = next(game.get(), MainGiantActivity.class);
        click(main, "evvenia_gup_login_btn2");
        return next(main, EmailLoginActivity.class);
    }

    /**
     * Creates a type-1 account, the type the bind test expects a guest to take after binding an
     * email, and stores the address under the "email" key of its extra map and the password the
     * login step compares against.
     */
    private static StandInServer.Account emailAccount(String email, String password) {
        StandInServer.Account a = StandInServer.createAccount(1, email, email);
        a.extra.put("email", email);
        a.password = password;
        return a;
    }

    /**
     * Only successful login reports are counted: a refused password gives a toast and no
     * "what=1&code=0&" message, so this stays 0 in the failure tests.
     */
    private long logins() {
        return received.stream().filter(m -> m.startsWith("what=1&code=0&")).count();
    }

    /** Steps 1 → 3: a new address; the captcha is requested at once and the countdown shows. */
    private void enterNewAddress(EmailLoginActivity screen, String email) throws InterruptedException {
        submit(screen, EDIT, email, BUTTON);
        // The countdown appears only after the captcha request returns, and it stays disabled
        // while counting, so a resend cannot start at once.
        waitUntil(() -> view(screen, COUNTDOWN).getVisibility() == View.VISIBLE);
        assertFalse(view(screen, COUNTDOWN).isEnabled());
    }

    @Test
    public void newAddressRegistersSetsPasswordAndLogsIn() throws Exception {
        EmailLoginActivity screen = openEmailLogin();
        enterNewAddress(screen, "new@mail.example");
        // EmailRoutes hands back the captcha it issued for this address under the "register"
        // purpose, so the test needs no inbox.
        submit(screen, EDIT, EmailRoutes.captchaFor("register", "new@mail.example"), BUTTON);
        // The back button turns invisible once the captcha is accepted and the password step
        // begins; this is the signal that registration went through.
        waitUntil(() -> view(screen, BACK).getVisibility() == View.INVISIBLE);
        submit(screen, EDIT, "newpass123", BUTTON);

        String message = awaitMessage(1);
        assertTrue(message, message.startsWith("what=1&code=0&"));
        assertTrue(message, message.contains("new@mail.example"));
        // The password typed at step 4 is stored on the server account, not just sent in the login
        // message.
        assertEquals("newpass123", EmailRoutes.byEmail("new@mail.example").password);
        assertTrue(GiantUE4SDK.isLogined());
    }

    @Test
    public void registeredAddressLogsInWithItsPassword() throws Exception {
        StandInServer.Account account = emailAccount("old@mail.example", "oldpass123");
        EmailLoginActivity screen = openEmailLogin();
        submit(screen, EDIT, "old@mail.example", BUTTON);
        // For a known address the screen skips the captcha and goes straight to the password step,
        // which is the only step where the forgotten-password link is visible.
        waitUntil(() -> view(screen, FORGET).getVisibility() == View.VISIBLE);
        submit(screen, EDIT, "oldpass123", BUTTON);

        String message = awaitMessage(1);
        assertTrue(message, message.startsWith("what=1&code=0&"));
        assertTrue(message, message.contains(account.uid));
    }

    @Test
    public void wrongPasswordShowsTheServiceFailure() throws Exception {
        emailAccount("old@mail.example", "oldpass123");
        EmailLoginActivity screen = openEmailLogin();
        submit(screen, EDIT, "old@mail.example", BUTTON);
        waitUntil(() -> view(screen, FORGET).getVisibility() == View.VISIBLE);
        submit(screen, EDIT, "wrongpass1", BUTTON);

        // The toast shows the failure text returned by the server rather than a local string, and
        // no login is reported.
        waitUntil(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GiantUE4SDK.isLogined());
        assertEquals(0, logins());
    }

    @Test
    public void badAddressAndShortPasswordAreRefusedByTheScreen() throws Exception {
        emailAccount("old@mail.example", "oldpass123");
        EmailLoginActivity screen = openEmailLogin();
        // A string without the shape of an address is refused locally with the form-error toast
        // before any request is made.
        submit(screen, EDIT, "not-an-email", BUTTON);
        assertEquals(string(screen, "evvenia_abroadgup_string_email_login_email_form_error"),
                ShadowToast.getTextOfLatestToast());
        // The loading dialog opens before every request: none was sent.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(View.INVISIBLE, view(screen, FORGET).getVisibility());

        submit(screen, EDIT, "old@mail.example", BUTTON);
        waitUntil(() -> view(screen, FORGET).getVisibility() == View.VISIBLE);
        // The dialog count is taken after the valid address step, because that step did open the
        // loading dialog; the password check below must add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The 7-character "pass123" is refused by the screen, while the 10-character passwords in
        // the other tests reach the server.
        submit(screen, EDIT, "pass123", BUTTON);
        assertEquals(string(screen, "evvenia_abroadgup_string_email_login_password_form_error"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Neither refusal, nor the address lookup between them, sends anything to the game.
        assertTrue(received.isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCaptcha() throws Exception {
        emailAccount("old@mail.example", "oldpass123");
        EmailLoginActivity screen = openEmailLogin();
        submit(screen, EDIT, "old@mail.example", BUTTON);
        waitUntil(() -> view(screen, FORGET).getVisibility() == View.VISIBLE);
        click(screen, FORGET);

        // The reset screen requests its captcha on opening, so the countdown becomes visible
        // without a tap.
        EmailResetActivity reset = next(screen, EmailResetActivity.class);
        waitUntil(() -> view(reset, "evvenia_abroadgup_id_email_reset_password_countdown").getVisibility() == View.VISIBLE);
        submit(reset, "evvenia_abroadgup_id_email_reset_password_edit_text",
                EmailRoutes.captchaFor("reset", "old@mail.example"), "evvenia_abroadgup_id_reset_email_button");
        // The first arrow is selected when the reset captcha is accepted and the screen moves to
        // its password step.
        waitUntil(() -> view(reset, "evvenia_abroadgup_id_reset_email_arrow_one").isSelected());
        submit(reset, "evvenia_abroadgup_id_email_reset_password_edit_text", "resetpass1",
                "evvenia_abroadgup_id_reset_email_button");
        // Setting the new password also logs in, and both the reset screen and the login screen
        // below it are closed.
        waitUntil(() -> logins() == 1);
        assertTrue(reset.isFinishing() && screen.isFinishing());

        // Signing in again: the old password no longer works and the new one does.
        EmailLoginActivity again = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        submit(again, EDIT, "old@mail.example", BUTTON);
        waitUntil(() -> view(again, FORGET).getVisibility() == View.VISIBLE);
        submit(again, EDIT, "oldpass123", BUTTON);
        waitUntil(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        submit(again, EDIT, "resetpass1", BUTTON);
        // The count reaches 2 because the first login came from the reset itself; the refused old
        // password in between adds nothing.
        waitUntil(() -> logins() == 2);
    }

    @Test
    public void guestBindsAnEmailFromTheUserCenter() throws Exception {
        // The test relies on openUserCenter having logged in a guest; the first server account is
        // that guest, with type 0.
        GAUserCenterActivity center = openUserCenter();
        StandInServer.Account guest = StandInServer.accounts().get(0);
        assertEquals(0, guest.type);
        click(center, "evvenia_abroadgup_id_user_center_ll_bindaccount");
        GupAccountListActivity list = next(center, GupAccountListActivity.class);
        // The bind list offers email then TapTap (the guest entry is left out).
        ((GridView) view(list, "evvenia_abroadgup_id_login_mode_gv")).performItemClick(null, 0, 0);
        EmailBindActivity bind = next(list, EmailBindActivity.class);

        String edit = "evvenia_abroadgup_id_email_bind_edit_text";
        String button = "evvenia_abroadgup_id_bind_email_button";
        submit(bind, edit, "guest@mail.example", button);
        waitUntil(() -> view(bind, "evvenia_abroadgup_id_email_bind_countdown").getVisibility() == View.VISIBLE);
        submit(bind, edit, EmailRoutes.captchaFor("bind", "guest@mail.example"), button);
        // The countdown is hidden (GONE) once the bind captcha is accepted and the screen moves to
        // its password step.
        waitUntil(() -> view(bind, "evvenia_abroadgup_id_email_bind_countdown").getVisibility() == View.GONE);
        submit(bind, edit, "bindpass12", button);
        waitUntil(() -> view(bind, "evvenia_abroadgup_id_bind_email_bind_success_layout").getVisibility() == View.VISIBLE);
        click(bind, "evvenia_abroadgup_id_bind_email_back_to_game");

        // The bind result reaches the game as a what=33 message only after "back to game" is
        // tapped on the success layout.
        String message = awaitMessage(33);
        assertTrue(message, message.startsWith("what=33&code=0&"));
        assertTrue(message, message.contains("guest@mail.example"));
        // Binding changes the existing guest record in place: its type goes from 0 to 1 and it
        // takes the new password, and the SDK's account list JSON shows the new type.
        assertEquals(1, guest.type);
        assertEquals("bindpass12", guest.password);
        assertTrue(GiantUE4SDK.getGaAccountList(), GiantUE4SDK.getGaAccountList().contains("\"type\":1"));
    }

    @Test
    public void backReturnsToTheAddressStepUntilTheAccountExists() throws Exception {
        emailAccount("old@mail.example", "oldpass123");
        EmailLoginActivity screen = openEmailLogin();
        // The button label "next" marks step 1; comparing against the resource string keeps the
        // check independent of language.
        String next = string(screen, "evvenia_abroadgup_string_button_next");

        // Step 2 (password) back → step 1 with the address kept.
        submit(screen, EDIT, "old@mail.example", BUTTON);
        waitUntil(() -> view(screen, FORGET).getVisibility() == View.VISIBLE);
        // Going back from the password step keeps the typed address and hides the
        // forgotten-password link again.
        click(screen, BACK);
        assertEquals(next, ((TextView) view(screen, BUTTON)).getText().toString());
        assertEquals("old@mail.example", ((EditText) view(screen, EDIT)).getText().toString());
        assertEquals(View.INVISIBLE, view(screen, FORGET).getVisibility());

        // Step 3 (captcha) back key → step 1, the countdown gone.
        enterNewAddress(screen, "new@mail.example");
        // The system back key at the captcha step also returns to step 1, and it hides the
        // countdown completely (GONE), not just makes it invisible.
        screen.onBackPressed();
        assertEquals(next, ((TextView) view(screen, BUTTON)).getText().toString());
        assertEquals(View.GONE, view(screen, COUNTDOWN).getVisibility());

        // Step 1 back closes the screen without a message.
        click(screen, BACK);
        assertTrue(screen.isFinishing());
        assertTrue(received.isEmpty());
    }

    @Test
    public void stepFourHasNoWayBackAndTheBackKeyReportsTheLogin() throws Exception {
        EmailLoginActivity screen = openEmailLogin();
        enterNewAddress(screen, "new@mail.example");
        submit(screen, EDIT, EmailRoutes.captchaFor("register", "new@mail.example"), BUTTON);
        waitUntil(() -> view(screen, BACK).getVisibility() == View.INVISIBLE);
        // At step 4 the account already exists, so the back key reports its login even though no
        // password was set.
        screen.onBackPressed();
        String message = awaitMessage(1);
        assertTrue(message, message.startsWith("what=1&code=0&"));
        assertTrue(message, message.contains("new@mail.example"));
    }

    @Test
    public void closeAtStepFourReportsTheLoginAndElsewhereClosesTheScreens() throws Exception {
        EmailLoginActivity first = openEmailLogin();
        // Closing at step 1 sends a what=23 message with code 0 and reports no login.
        click(first, CLOSE);
        assertTrue(awaitMessage(23), awaitMessage(23).startsWith("what=23&code=0&"));
        assertEquals(0, logins());

        // A second email screen is started from the first one and taken from the next-activity
        // queue, so the step 4 close can be tested on a fresh screen.
        first.startActivity(new Intent(first, EmailLoginActivity.class));
        EmailLoginActivity screen = next(first, EmailLoginActivity.class);
        enterNewAddress(screen, "new@mail.example");
        submit(screen, EDIT, EmailRoutes.captchaFor("register", "new@mail.example"), BUTTON);
        waitUntil(() -> view(screen, BACK).getVisibility() == View.INVISIBLE);
        // No password is set: closing still reports the new account's login.
        click(screen, CLOSE);
        String message = awaitMessage(1);
        assertTrue(message, message.startsWith("what=1&code=0&"));
        assertTrue(message, message.contains("new@mail.example"));
        // Exactly one what=23 message exists in total, the one from the first screen; the step 4
        // close did not add another.
        assertEquals(1, received.stream().filter(m -> m.startsWith("what=23&")).count());
    }
}
