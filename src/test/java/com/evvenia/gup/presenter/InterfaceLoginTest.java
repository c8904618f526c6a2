/*
 * Checks the login calls that work without screens: SDK interface logins that report to the game,
 * and the presenters that report to an attached view. RecordingView turns every view callback into
 * a short name such as "failure:1005" and keeps the last message, and `report` and `message` wait
 * for the next view call or the next game message of one kind. Accounts, SMS codes and auth codes
 * come from StandInServer and LoginRoutes. stopPassport points the passport host at a server that
 * is no longer listening, so the network-failure paths can be reached.
 */
package com.evvenia.gup.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvenia.gup.api.GiantConvert;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.mvpView.OneKeyLoginView;
import com.evvenia.gup.sqlDb.DBManager;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTException;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.LoginRoutes;
import standin.StandInServer;

public class InterfaceLoginTest extends SdkTestCase {

    private static final String MOBILE = "13800001111";

    /** Records what each presenter reports to its view. */
    static class RecordingView implements LoginPassportView, OneKeyLoginView, LoginRegisterView, AccountSwitchView {
        final List<String> calls = new ArrayList<>();
        String lastMsg;

        /**
         * lastMsg is overwritten on each call, so it always holds the message of the newest
         * callback; callbacks without a message store null.
         */
        private void add(String call, String msg) {
            lastMsg = msg;
            calls.add(call);
        }

        @Override public void onSuccess(JSONObject data, String msg) { add("success", msg); }
        @Override public void onRegisterSuccess(JSONObject data, String msg) { add("registerSuccess", msg); }
        /**
         * Both onFailure versions record the same name, so the tests see only the code, never
         * whether a JSON body came with it.
         */
        @Override public void onFailure(int code, String msg) { add("failure:" + code, msg); }
        @Override public void onFailure(int code, String msg, JSONObject data) { add("failure:" + code, msg); }
        @Override public void onNetError(Throwable error) { add("netError", null); }
        @Override public void onVerificationImage(int code, JSONObject data) { add("verification:" + code, null); }
        @Override public void onGuestSuccess(JSONObject data, String msg) { add("guestSuccess", msg); }
        @Override public void onGuestFailure(int code, String msg) { add("guestFailure:" + code, msg); }
        @Override public void onGuestNetError(Throwable error) { add("guestNetError", null); }
        @Override public void onGuestVerificationImage(int code, JSONObject data) { add("guestVerification:" + code, null); }
        @Override public void onAuthLoginSuccess(JSONObject result, String token) { add("authSuccess", token); }
        @Override public void onAuthLoginFailure(int code, String msg) { add("authFailure:" + code, msg); }
        @Override public void onAuthLoginFailure(int code, String msg, JSONObject json) { add("authFailure:" + code, msg); }
    }

    private final RecordingView view = new RecordingView();

    /** Runs the call and returns what the view is told next. */
    private String report(Runnable call) throws InterruptedException {
        final int before = view.calls.size();
        call.run();
        // The call is counted as answered when any new callback arrives; the newest entry is
        // returned, so one call is expected to produce exactly one callback.
        waitUntil(() -> view.calls.size() > before);
        return view.calls.get(view.calls.size() - 1);
    }

    /** Runs the call and returns the next message of that kind the game receives. */
    private String message(int what, Runnable call) throws InterruptedException {
        final String prefix = "what=" + what + "&";
        // Counting matches of the prefix before the call lets repeated calls of the same kind each
        // wait for their own new message.
        final long before = received.stream().filter(m -> m.startsWith(prefix)).count();
        call.run();
        waitUntil(() -> received.stream().filter(m -> m.startsWith(prefix)).count() > before);
        // The list is scanned to the end so the latest message with that prefix is returned, even
        // if other kinds arrived after it.
        String last = null;
        for (String m : received) {
            if (m.startsWith(prefix)) {
                last = m;
            }
        }
        return last;
    }

    /** Points the passport host at a stand-in that has been stopped. */
    private void stopPassport() throws Exception {
        // The server is started and stopped at once, so its host no longer accepts connections;
        // requests there fail to connect.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        IZTLibBase.getUserInfo().set("config.passport.host", stopped.host());
    }

    private static void passwordAccount(String name, String password) {
        // The account is created with type 1 and the given password, so password logins with that
        // name can succeed.
        StandInServer.createAccount(1, name, name).password = password;
    }

    @Test
    public void smsCodeThenMobileLoginReachTheGame() throws Exception {
        String sent = message(53, () -> GiantUE4SDK.sendMobileCode(MOBILE, "type=login&nationcode=86"));
        assertTrue(sent, sent.startsWith("what=53&code=0&"));
        // LoginRoutes hands back the SMS code it issued for the number, which the mobile login
        // (type 2) then sends as its captcha.
        String code = LoginRoutes.smsCodeFor(MOBILE);
        String login = message(1, () -> GiantUE4SDK.login(2, "mobile=" + MOBILE + "&captcha=" + code + "&nationcode=86"));
        assertTrue(login, login.startsWith("what=1&code=0&") && login.contains("token"));
        assertTrue(GiantUE4SDK.isLogined());
    }

    @Test
    public void wrongSmsCodeGivesMinusOne() throws Exception {
        message(53, () -> GiantUE4SDK.sendMobileCode(MOBILE, "type=login"));
        // The captcha "x" does not match the issued code, so the login is reported as -1 rather
        // than 0.
        String login = message(1, () -> GiantUE4SDK.login(2, "mobile=" + MOBILE + "&captcha=x"));
        assertTrue(login, login.startsWith("what=1&code=-1&"));
    }

    @Test
    public void passwordLoginReachesTheGame() throws Exception {
        passwordAccount("player1", "secret1");
        String login = message(1, () -> GiantUE4SDK.login(1, "account=player1&password=secret1"));
        assertTrue(login, login.startsWith("what=1&code=0&") && login.contains("player1"));
    }

    @Test
    public void captchaRequestAfterThreeWrongPasswordsReachesTheGame() throws Exception {
        passwordAccount("knight7", "right7");
        // Each wrong password is reported as its own what=1 message, and the helper waits for each
        // before the next try.
        for (int i = 0; i < 3; i++) {
            message(1, () -> GiantUE4SDK.login(1, "account=knight7&password=wrong1"));
        }
        // After three failures even the right password is refused, and the message asks for an
        // image captcha.
        String login = message(1, () -> GiantUE4SDK.login(1, "account=knight7&password=right7"));
        assertTrue(login, login.startsWith("what=1&code=-1&") && login.contains("image captcha"));
    }

    @Test
    public void stoppedStandInGivesTheNetworkText() throws Exception {
        stopPassport();
        String login = message(1, () -> GiantUE4SDK.login(1, "account=player1&password=secret1"));
        // A refused connection is reported as code -4 with ZTException's connection text.
        assertTrue(login, login.startsWith("what=1&code=-4&") && login.contains(ZTException.ConnectException));
    }

    @Test
    public void fastLoginUsesTheSavedAuthCode() throws Exception {
        passwordAccount("player2", "secret2");
        message(1, () -> GiantUE4SDK.login(1, "account=player2&password=secret2"));
        // The auth code the server holds after the password login is saved so the test can show
        // that the fast login replaces it.
        String saved = StandInServer.byAccount("player2").authCode;
        // The assertion sits inside the runnable so callFunction's true return is checked before
        // the wait for the login message.
        String login = message(1, () -> assertTrue(GiantUE4SDK.callFunction("fastLogin", "")));
        assertTrue(login, login.startsWith("what=1&code=0&") && login.contains("player2"));
        assertTrue(!saved.equals(StandInServer.byAccount("player2").authCode));
    }

    @Test
    public void authorizedLoginZeroLogsInAGuest() throws Exception {
        String login = message(1, () -> ThirdLoginApi.authorizedLogin(game.get(), 0, null));
        // Kind 0 with no data logs in a guest, whose account name carries the "guest_" prefix.
        assertTrue(login, login.startsWith("what=1&code=0&") && login.contains("guest_"));
    }

    @Test
    public void channelAccountBecomesAnSdkLogin() throws Exception {
        final HashMap<String, Object> channel = new HashMap<>();
        channel.put("uid", "ch-77");
        String login = message(1, () -> GiantConvert.convertAccountLogin(game.get(), new AccountBean(), channel));
        assertTrue(login, login.startsWith("what=1&code=0&") && login.contains("channel_ch-77") && login.contains("token"));
        // After scanCodeLogin the same conversion is reported as a what=25 message instead of a
        // what=1 login.
        GiantUE4SDK.scanCodeLogin();
        String scan = message(25, () -> GiantConvert.convertAccountLogin(game.get(), new AccountBean(), channel));
        assertTrue(scan, scan.startsWith("what=25&code=0&") && scan.contains("channel_ch-77"));
    }

    @Test
    public void refusedChannelLoginGivesMinusOne() throws Exception {
        // An empty channel map, with no uid, is refused with code -1.
        String login = message(1, () -> GiantConvert.convertAccountLogin(game.get(), new AccountBean(), new HashMap<String, Object>()));
        assertTrue(login, login.startsWith("what=1&code=-1&"));
        // code 0 without an entity is no login either
        final JSONObject noEntity = new JSONObject("{\"code\":0}");
        // A response with code 0 but no entity is still reported as a failed login (-1).
        String unread = message(1, () -> GiantConvert.convertSuccess(GiantInvocation.INTERFACE, game.get(), noEntity, new AccountBean()));
        assertTrue(unread, unread.startsWith("what=1&code=-1&"));
    }

    @Test
    public void loginPassportPresenterReportsToItsView() throws Exception {
        final LoginPassportPresenter presenter = new LoginPassportPresenter();
        presenter.attachView(view);
        passwordAccount("player3", "secret3");
        // The presenter's results appear as view callbacks: success, then failure code 1005 for
        // each wrong password, then verification 4001 once three failures have been counted.
        assertEquals("success", report(() -> presenter.passportLogin("player3", "secret3", null, null, null, null)));
        for (int i = 0; i < 3; i++) {
            assertEquals("failure:1005", report(() -> presenter.passportLogin("player3", "wrong", null, null, null, null)));
        }
        assertEquals("verification:4001", report(() -> presenter.passportLogin("player3", "secret3", null, null, null, null)));
        stopPassport();
        // Once the host refuses connections the presenter reports onNetError rather than a failure
        // code.
        assertEquals("netError", report(() -> presenter.passportLogin("player3", "secret3", null, null, null, null)));
    }

    @Test
    public void oneKeyLoginPresenterReportsToItsView() throws Exception {
        final OneKeyLoginPresenter presenter = new OneKeyLoginPresenter();
        presenter.attachView(view);
        assertEquals("success", report(() -> presenter.oneKeyLogin("t1", "a1", "open-1")));
        for (int i = 0; i < 3; i++) {
            // An empty first argument gives failure 1008 each time; after three such failures a
            // valid call gets the 4001 verification instead of success.
            assertEquals("failure:1008", report(() -> presenter.oneKeyLogin("", "a1", "open-1")));
        }
        assertEquals("verification:4001", report(() -> presenter.oneKeyLogin("t1", "a1", "open-1")));
        stopPassport();
        assertEquals("netError", report(() -> presenter.oneKeyLogin("t1", "a1", "open-1")));
    }

    @Test
    public void loginRegisterPresenterReportsToItsView() throws Exception {
        final LoginRegisterPresenter presenter = new LoginRegisterPresenter();
        presenter.attachView(view);
        assertEquals("success", report(() -> presenter.getVerifierCode(MOBILE, "login", "86")));
        final String code = LoginRoutes.smsCodeFor(MOBILE);
        // The wrong code "x" gives failure 1006, and the issued code then registers the number.
        assertEquals("failure:1006", report(() -> presenter.mobileRegister(MOBILE, "x", "86", null)));
        assertEquals("registerSuccess", report(() -> presenter.mobileRegister(MOBILE, code, "86", null)));
        stopPassport();
        assertEquals("netError", report(() -> presenter.passportLogin("p", "q", null, null, null, null)));
    }

    @Test
    public void accountSwitchPresenterReportsToItsView() throws Exception {
        final AccountSwitchPresenter presenter = new AccountSwitchPresenter();
        presenter.attachView(view);
        assertEquals("guestSuccess", report(() -> presenter.guestLogin(game.get(), null, null, null)));
        // The guest success message carries the new account's auth code, which is then used for
        // the auth login.
        final String authCode = view.lastMsg;
        assertEquals("authSuccess", report(() -> presenter.autoLoginAuth(authCode, null, null)));
        // the auth code was replaced by that login, so the old one is refused
        assertEquals("authFailure:401", report(() -> presenter.autoLoginAuth(authCode, null, null)));
        stopPassport();
        // With the host refusing connections the auth login reports failure code 600, while the
        // guest login reports its own net-error callback.
        assertEquals("authFailure:600", report(() -> presenter.autoLoginAuth(authCode, null, null)));
        assertEquals("guestNetError", report(() -> presenter.guestLogin(game.get(), null, null, null)));
    }

    /** INTERFACE calls report to the game without a view; UI calls need one and never reach the game. */
    @Test
    public void interfaceCallsReachTheGameAndUiCallsOnlyTheView() throws Exception {
        final LoginRegisterPresenter presenter = new LoginRegisterPresenter();
        // No view is attached yet, so this UI call sends no request, as the null SMS code for the
        // number checked below shows.
        presenter.getVerifierCode(GiantInvocation.UI, MOBILE, "login", "86");
        // The INTERFACE call with the invalid number "12" reports its failure as a what=53 message
        // even without a view.
        String failed = message(53, () -> presenter.getVerifierCode(GiantInvocation.INTERFACE, "12", "login", "86"));
        assertTrue(failed, failed.startsWith("what=53&code=-1&") && failed.contains("failure"));
        assertNull(LoginRoutes.smsCodeFor(MOBILE));

        passwordAccount("player4", "secret4");
        String refused = message(1, () -> GiantUE4SDK.login(1, "account=player4&password=wrong"));
        assertTrue(refused, refused.startsWith("what=1&code=-1&"));
        presenter.attachView(view);
        // With a view attached the same refused password reaches only the view: the received list
        // does not grow.
        final int messages = received.size();
        assertEquals("failure:1005", report(() -> presenter.passportLogin("player4", "wrong", null, null, null, null)));
        assertEquals(messages, received.size());

        // INTERFACE auto login with a refused auth code: sent through the account's platform again
        // (a guest account: a new guest login).
        message(1, () -> GiantUE4SDK.login(0, ""));
        List<AccountBean> saved = DBManager.getInstance(game.get()).queryAll();
        final String authCode = saved.get(saved.size() - 1).getAuthCode();
        // Revoking the code makes the server refuse it, yet the INTERFACE auto login still ends
        // with code 0, because it logs the guest in again.
        StandInServer.revokeAuthCode(authCode);
        String again = message(1, () -> new AccountSwitchPresenter().autoLoginAuth(GiantInvocation.INTERFACE, authCode, null, null));
        assertTrue(again, again.startsWith("what=1&code=0&"));
    }
}
