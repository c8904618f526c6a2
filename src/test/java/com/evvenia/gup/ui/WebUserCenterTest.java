/*
 * Tests the web pages the SDK opens for account tasks and the JavaScript bridge those pages call.
 * Most tests log in as a guest and open a page through a facade call with open, which waits until
 * the page's webAidlInterface is connected. They then call the bridge object directly and check
 * the messages the game receives, the auth code saved in DBManager and the accounts on
 * StandInServer. pagePost sends the page's own form request with the cookies the SDK set. The last
 * test drives MainProAidlInterface.handleWebAction with a recording callback to check its answers.
 */
package com.evvenia.gup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evvenia.abroadgup.ui.AccountSwitchActivity;
import com.evvenia.gup.aidl.interfaces.MainProAidlInterface;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantJsObject;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.AESUtils;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;
import com.taptap.sdk.TapLoginHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class WebUserCenterTest extends SdkTestCase {

    /**
     * Cookies and page URLs are checked against this host, while pagePost sends to server.host(),
     * so a request only carries a session if the SDK set cookies for this host.
     */
    private static final String PASSPORT = "https://passport-api.sdk.vendor.example";

    /**
     * Filled by guestLogin from the server's only account; tests that never log in leave it null.
     */
    private String uid;

    @After
    public void restoreTapTapAnswer() {
        // Runs after every test, so an answer a test scripted can't leak into the next one.
        TapLoginHelper.answerSuccess("tap-kid-1", "tap-mac-1");
    }

    @Override
    protected void guestLogin() throws Exception {
        super.guestLogin();
        // Index 0 is the guest, because right after the base login the server holds only that
        // account.
        uid = StandInServer.accounts().get(0).uid;
    }

    private String savedAuthCode() {
        // Reads the auth code stored for the logged-in uid, which changes when a bind issues a new
        // code.
        return DBManager.getInstance(game.get()).queryAuthCode(uid);
    }

    /** Runs the facade call, then creates the web page it opened once its bridge is connected. */
    private <T extends Activity> T open(Runnable call, Class<T> type) throws Exception {
        call.run();
        // Some facade calls start their page asynchronously, so the test waits until an activity
        // has been started.
        waitUntil(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        final T page = next(game.get(), type);
        // Only GiantWebViewActivity has the bridge field; other page types are returned as soon as
        // they are started.
        if (page instanceof GiantWebViewActivity) {
            waitUntil(() -> ((GiantWebViewActivity) page).webAidlInterface != null);
        }
        return page;
    }

    private GiantWebViewActivity bindPhonePage() throws Exception {
        guestLogin();
        return open(() -> GiantUE4SDK.callFunction("bindPhone", ""), GiantWebViewActivity.class);
    }

    private static WebView webView(Activity page) {
        return page.findViewById(ResourceUtil.getId(page, "evvenia_base_web_view"));
    }

    private static GiantJsObject js(Activity page) {
        // The bridge object the page registered under forgetpwJsObject; the cast fails if another
        // type was registered there.
        return (GiantJsObject) shadowOf(webView(page)).getJavascriptInterface("forgetpwJsObject");
    }

    /** The page's own request, with the cookies the SDK set for the passport host. */
    private int pagePost(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Sends the passport host's cookies, so the server sees the same session the page would.
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(PASSPORT));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Only the status code is returned; the response body is never read.
        return c.getResponseCode();
    }

    @Test
    public void realNameAuthOpensType2WithTheAuthCodeAndThePageReportsTheResult() throws Exception {
        guestLogin();
        GiantWebViewActivity page = open(GiantUE4SDK::realNameAuth, GiantWebViewActivity.class);
        // Web type 2 is the page this test opens, and it must carry the auth code saved at login.
        assertEquals(2, page.getIntent().getIntExtra(GiantConsts.WebViewUrl.WEB_TYPE, 0));
        assertEquals(savedAuthCode(), page.getIntent().getStringExtra(GiantConsts.WebViewUrl.WEB_AUTHCODE));
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(PASSPORT + "/v2/quadania/user-center/idcard-auth?_"));
        // Submits the form as the page would; authCallback then reports the result to the game as
        // message 34 with the guest's uid.
        assertEquals(200, pagePost("/v2/quadania/user-center/idcard-auth", "real_name=Lee&id_card=11010119900307123X"));
        js(page).authCallback();
        String message = awaitMessage(34);
        assertTrue(message, message.startsWith("what=34&code=0&"));
        assertTrue(message, message.contains("\"uid\":\"" + uid + "\""));
    }

    @Test
    public void bindGupTypeFromThePageBindsTapTapAndStoresTheNewAuthCode() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        String before = savedAuthCode();
        TapLoginHelper.answerSuccess("web-kid-1", "web-mac-1");
        // Binds type 20 to the logged-in guest; the server issues a new auth code, which must
        // replace the one saved before.
        js(page).bindGupType("{\"type\":20}");
        String bound = awaitMessage(33);
        assertTrue(bound, bound.startsWith("what=33&code=0&"));
        waitUntil(page::isFinishing);
        StandInServer.Account account = StandInServer.byUid(uid);
        assertEquals(20, account.type);
        assertNotEquals(before, account.authCode);
        assertEquals(account.authCode, savedAuthCode());
        // Closing the page after the bind sends message 81 with webType 5, the type that bindPhone
        // opened.
        String closed = awaitMessage(81);
        assertTrue(closed, closed.contains("webClose") && closed.contains("\"webType\":\"5\""));
    }

    @Test
    public void loginAccountTypeFromThePageLogsInWithTapTap() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        // Drops the guest login's messages, so awaitMessage(1) returns the TapTap login rather
        // than the earlier one.
        received.clear();
        TapLoginHelper.answerSuccess("web-kid-2", "web-mac-2");
        js(page).loginAccountType("{\"type\":20}");
        String message = awaitMessage(1);
        // The message must name the account created from kid web-kid-2, and a successful login
        // closes the page.
        assertTrue(message, message.startsWith("what=1&code=0&") && message.contains("Player_web-kid-2"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLoginTheStandInRefusesShowsItsTextAndKeepsThePage() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        // An empty kid makes the server refuse the login data with "third login data invalid".
        TapLoginHelper.answerSuccess("", "no-kid");
        js(page).loginAccountType("{\"type\":20}");
        // After a login the SDK runs without its screens, so the failure also reaches the game.
        waitUntil(() -> received.stream().anyMatch(m -> m.startsWith("what=1&code=-1&") && m.contains("third login data invalid")));
        assertEquals("third login data invalid", ShadowToast.getTextOfLatestToast());
        // A failed login leaves the page open, so the player can try again.
        assertFalse(page.isFinishing());
    }

    @Test
    public void switchAccountFromThePageOpensTheSavedAccountScreen() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        js(page).switchAccount();
        waitUntil(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        next(game.get(), AccountSwitchActivity.class);
        // Overseas builds keep the page open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void changeInfoFromThePageRenamesTheAccount() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        js(page).changeInfo("{\"account\":{\"uid\":\"" + uid + "\",\"view_name\":\"Renamed\"}}");
        // The view name is stored encrypted, so it is decrypted before comparing, and waitUntil
        // covers an update that finishes after changeInfo returns.
        waitUntil(() -> "Renamed".equals(AESUtils.decrypt(ZTSharedPrefs.getString(game.get(), GiantConsts.UserInfo.GIANT_USER_VIEW_NAME))));
        // The rename must also reach the saved account in the database, not only the prefs.
        assertEquals("Renamed", DBManager.getInstance(game.get()).queryAll().get(0).getView_name());
    }

    @Test
    public void openSystemWebFromThePageStartsTheBrowser() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        js(page).openSystemWeb("https://example.org/faq");
        // The intent is started from the page, not from the game activity, so the page's shadow is
        // the one checked.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/faq", intent.getDataString());
    }

    @Test
    public void closingThePageTellsTheGame() throws Exception {
        GiantWebViewActivity page = bindPhonePage();
        // The close button sends message 81 with webType 5.
        page.findViewById(ResourceUtil.getId(page, "evvenia_base_web_close")).performClick();
        assertTrue(page.isFinishing());
        String closed = awaitMessage(81);
        assertTrue(closed, closed.startsWith("what=81&code=0&") && closed.contains("\"webType\":\"5\""));
        // The page's closePage also closes it (and clears its cookies), in web mode 2: message 23.
        GiantWebViewActivity again = open(() -> GiantUE4SDK.callFunction("bindPhone", ""), GiantWebViewActivity.class);
        js(again).closePage();
        assertTrue(again.isFinishing());
        String finished = awaitMessage(23);
        assertTrue(finished, finished.startsWith("what=23&code=0&"));
        // Only the first close sent 81; closePage ends with message 23 instead.
        assertEquals(1, count("what=81&"));
        // closePage cleared the passport cookies, so none are left for the host.
        assertNull(CookieManager.getInstance().getCookie(PASSPORT));
    }

    @Test
    public void policiesOpenInTheChosenLanguage() throws Exception {
        guestLogin();
        // After the language is set to en, both policy pages load their .en.html variant.
        GiantUE4SDK.setLocalLanguage("en");
        GiantWebViewActivity privacy = open(() -> GiantUE4SDK.callFunction("openPrivacyPolicy", ""), GiantWebViewActivity.class);
        assertEquals("https://abd-passport-api.sdk.vendor.example/agreement/privacy.en.html", shadowOf(webView(privacy)).getLastLoadedUrl());
        GiantWebViewActivity user = open(() -> GiantUE4SDK.callFunction("openUserPolicy", ""), GiantWebViewActivity.class);
        assertEquals("https://abd-passport-api.sdk.vendor.example/agreement/user.en.html", shadowOf(webView(user)).getLastLoadedUrl());
    }

    @Test
    public void openBaseWebShowsTheUrlAndCloses() throws Exception {
        // openBaseWeb opens a ZTBaseWebActivity, so open returns it without waiting for a bridge.
        ZTBaseWebActivity page = open(() -> GiantUE4SDK.openBaseWeb("https://example.org/notice.html"), ZTBaseWebActivity.class);
        assertEquals("https://example.org/notice.html", shadowOf(webView(page)).getLastLoadedUrl());
        page.findViewById(ResourceUtil.getId(page, "evvenia_base_web_close")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void handleRemoteActionErrorPaths() throws Exception {
        guestLogin();
        final List<String> answers = new ArrayList<>();
        // Records every answer as action:id:result, so each check can compare plain strings.
        IWebAidlCallback callback = new IWebAidlCallback.Stub() {
            @Override
            public void onResult(int action, String id, String result) {
                answers.add(action + ":" + id + ":" + result);
            }
        };
        // Built on the game activity and called directly, with no service connection in between.
        MainProAidlInterface binder = new MainProAidlInterface(game.get());
        String authCode = savedAuthCode();
        // updateAuthCode without '@': nothing stored, no answer.
        binder.handleWebAction(1, "updateAuthCode", "{\"account\":{\"uid\":\"" + uid + "\"}}", callback);
        assertEquals(authCode, savedAuthCode());
        // bindGupType without a type: no answer; with one: type#headers carrying the auth code.
        binder.handleWebAction(1, "bindGupType", "{}", callback);
        assertTrue(answers.toString(), answers.isEmpty());
        binder.handleWebAction(1, "bindGupType", "{\"type\":20}", callback);
        assertEquals(1, answers.size());
        // For example, 1:bindGupType:20#{...}, where the headers after '#' contain the saved auth
        // code.
        assertTrue(answers.get(0), answers.get(0).startsWith("1:bindGupType:20#{") && answers.get(0).contains(authCode));
        // updateAuthCode with code@{json} stores that code.
        binder.handleWebAction(1, "updateAuthCode", "acNEW@{\"account\":{\"uid\":\"" + uid + "\"}}", callback);
        assertEquals("acNEW", savedAuthCode());
        // updateAuthCode answers with a null result, recorded as the text null.
        assertEquals("1:updateAuthCode:null", answers.get(1));
    }
}
