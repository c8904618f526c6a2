/*
 * Checks the static GiantUE4SDK facade and the GiantUE4SDKWrapper lifecycle calls. It covers the
 * login types the first screen offers for an app name, what the queries return before and after a
 * guest login, which pages callFunction opens, how a language choice is stored and applied, and
 * that switching user or destroying the SDK ends the login state. appName gives tests whose name
 * starts with switchLoginUI a different app name, which encodes the login types to offer; all
 * other tests run as GameDemo. Each login view's tag holds its login type, which is how the
 * screens are read.
 */
package com.galbevel.sdk.ue4.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.evvenia.gup.ui.GiantWebViewActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class FacadeTest extends SdkTestCase {
    @Rule
    public final TestName testName = new TestName();

    @Override
    protected String appName() {
        // switchLoginUI0|1 asks for types 0 and 1 only; the test then sees the configured
        // app_name, not this string.
        return testName.getMethodName().startsWith("switchLoginUI") ? "switchLoginUI0|1" : "GameDemo";
    }

    private MainGiantActivity loginScreen() {
        return next(game.get(), MainGiantActivity.class);
    }

    private static Object tag(MainGiantActivity screen, String id) {
        View view = screen.findViewById(ResourceUtil.getId(screen, id));
        // Null both when the view is missing and when it has no tag, so assertNull can't tell
        // these apart.
        return view == null ? null : view.getTag();
    }

    @Test
    public void switchLoginUIAppNameOffersExactlyThoseTypes() {
        MainGiantActivity screen = loginScreen();
        assertEquals("0", tag(screen, "evvenia_gup_login_btn"));
        assertEquals("1", tag(screen, "evvenia_gup_login_btn2"));
        // Only types 0 and 1 were asked for, so the first icon position carries no type.
        assertNull(tag(screen, "evvenia_gup_login_type_iv_position1"));
        assertEquals("EVVENIA Test Demo", IZTLibBase.getUserInfo().get("app_name"));
    }

    @Test
    public void plainAppNameOffersTheConfiguredTypes() {
        MainGiantActivity screen = loginScreen();
        assertEquals("0", tag(screen, "evvenia_gup_login_btn"));
        assertEquals("1", tag(screen, "evvenia_gup_login_btn2"));
        // Without the switchLoginUI prefix, the configured list also puts type 20 at the first
        // icon position.
        assertEquals("20", tag(screen, "evvenia_gup_login_type_iv_position1"));
        assertEquals("GameDemo", IZTLibBase.getUserInfo().get("app_name"));
    }

    @Test
    public void lifecycleCallsKeepTheSdkUntilDestroy() throws Exception {
        // Takes the game through each lifecycle step, and the wrapper through its forwarded
        // callbacks, before logging in, to show that none of them ends the SDK.
        game.pause().stop().restart().start().resume()
                .newIntent(new Intent())
                .configurationChange(new Configuration(game.get().getResources().getConfiguration()));
        GiantUE4SDKWrapper.onActivityResult(1, 0, null);
        GiantUE4SDKWrapper.onSaveInstanceState(new android.os.Bundle());
        guestLogin();
        assertTrue(GiantUE4SDK.isLogined());

        GiantUE4SDK.showToolBar();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        int withToolBar = content.getChildCount();
        GiantUE4SDKWrapper.onDestroy();
        // The toolbar added one child to the content view, and onDestroy removes it.
        assertEquals(withToolBar - 1, content.getChildCount());
        assertNull(IZTLibBase.getInstance());
        // With the instance cleared, callFunction returns false even for a function that succeeds
        // after login.
        assertFalse(GiantUE4SDK.callFunction("setPassword", ""));
    }

    @Test
    public void queriesBeforeAndAfterALogin() throws Exception {
        assertFalse(GiantUE4SDK.isLogined());
        // Before login the platform id is 1; after login, config.channel_id 7 makes it 7, and
        // realNameAuth_Close 1 turns the real-name check off.
        assertEquals(1, GiantUE4SDK.getPlatformID());
        assertTrue(GiantUE4SDK.hasUserCenter());
        assertTrue(GiantUE4SDK.hasSwitchUser());
        assertFalse(GiantUE4SDK.hasQuitDialog());
        assertTrue(GiantUE4SDK.isHasOffelineLogin());
        assertTrue(GiantUE4SDK.isHasRealNameAuth());
        assertEquals(0, new JSONArray(GiantUE4SDK.getGaAccountList()).length());
        // With no login, the token is written as the string null.
        assertTrue(GiantUE4SDK.getLoginUserInfo().contains("\"token\":\"null\""));

        guestLogin();
        IZTLibBase.getUserInfo().set("config.channel_id", "7");
        IZTLibBase.getUserInfo().set("realNameAuth_Close", "1");
        assertTrue(GiantUE4SDK.isLogined());
        assertEquals(7, GiantUE4SDK.getPlatformID());
        assertFalse(GiantUE4SDK.isHasRealNameAuth());
        JSONArray accounts = new JSONArray(GiantUE4SDK.getGaAccountList());
        assertEquals(1, accounts.length());
        assertEquals(IZTLibBase.getUserInfo().get("account"), accounts.getJSONObject(0).getString("account"));
    }

    @Test
    public void loginUserInfoAfterAGuestLoginHoldsTokenAndAccid() throws Exception {
        guestLogin();
        JSONObject info = new JSONObject(GiantUE4SDK.getLoginUserInfo());
        String token = info.getString("token");
        assertTrue(token, token.length() > 0 && !"null".equals(token));
        assertEquals(IZTLibBase.getUserInfo().get("token"), token);
        // The last message the game received is the login message, and it carries the same token.
        String message = received.get(received.size() - 1);
        assertTrue(message, message.contains(token));
        String accid = info.getString("accid");
        assertTrue(accid, accid.length() > 0 && !"null".equals(accid));
        assertEquals(1, info.getInt("channel"));
    }

    @Test
    public void callFunctionRunsTheAdaptersFunctions() throws Exception {
        guestLogin();
        // isHasSetPassword and getPlatform return false here, and an unknown name returns false
        // too; setPassword returns true and opens web type 4.
        assertFalse(GiantUE4SDK.callFunction("isHasSetPassword", ""));
        assertFalse(GiantUE4SDK.callFunction("noSuchFunction", "a=1"));
        assertFalse(GiantUE4SDK.callFunction("getPlatform", ""));
        assertTrue(GiantUE4SDK.callFunction("setPassword", ""));
        GiantWebViewActivity page = next(game.get(), GiantWebViewActivity.class);
        assertEquals(4, page.getIntent().getIntExtra("web_type", 0));
    }

    @Test
    public void accountFunctionsOpenTheirPagesAndDeleteASavedAccount() throws Exception {
        guestLogin();
        assertTrue(GiantUE4SDK.callFunction("isHasBindPhone", ""));
        assertTrue(GiantUE4SDK.callFunction("bindPhone", ""));
        // bindPhone opens web type 5 and deleteAccount opens web type 10.
        assertEquals(5, next(game.get(), GiantWebViewActivity.class).getIntent().getIntExtra("web_type", 0));
        assertTrue(GiantUE4SDK.callFunction("deleteAccount", ""));
        assertEquals(10, next(game.get(), GiantWebViewActivity.class).getIntent().getIntExtra("web_type", 0));

        String uid = new JSONArray(GiantUE4SDK.getGaAccountList()).getJSONObject(0).getString("uid");
        // Takes its argument as uid=value and removes that saved account, leaving the list empty.
        assertTrue(GiantUE4SDK.callFunction("deleteAccountByUid", "uid=" + uid));
        assertEquals(0, new JSONArray(GiantUE4SDK.getGaAccountList()).length());
    }

    @Test
    public void localLanguageIsStoredAppliedAndCarriedByThePrivacyPage() {
        GiantUE4SDK.setLocalLanguage("en");
        // The choice is stored in prefs and also applied to the activity's resources, so its first
        // locale becomes en.
        assertEquals("en", ZTSharedPrefs.getString(game.get(), "evvenia_base_Language"));
        assertEquals("en", game.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        assertTrue(GiantUE4SDK.callFunction("openPrivacyPolicy", ""));
        GiantWebViewActivity page = next(game.get(), GiantWebViewActivity.class);
        WebView web = page.findViewById(ResourceUtil.getId(page, "evvenia_base_web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertNotNull(url);
        assertTrue(url, url.endsWith(".en.html"));
    }

    @Test
    public void loginStateEndsWithAnAccountSwitch() throws Exception {
        guestLogin();
        assertTrue(GiantUE4SDK.isLogined());
        GiantUE4SDK.switchUser();
        // switchUser sends message 8 with code 0 and ends the login, so the token reads null
        // again.
        assertTrue(awaitMessage(8).startsWith("what=8&code=0&"));
        assertFalse(GiantUE4SDK.isLogined());
        assertEquals("null", new JSONObject(GiantUE4SDK.getLoginUserInfo()).getString("token"));
    }
}
