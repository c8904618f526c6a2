/*
 * Checks the user center screen after a guest login: its name, tip, title and four function cells,
 * and what each cell or bar opens. Function cells sit in rows of two inside one container, so
 * functionItems flattens them in reading order for index-based taps. Pages opened from the center
 * are checked by the URL their web view last loaded. Language choice is checked in stored
 * preferences, in the game activity's configuration, and then in the URL of an agreement page.
 */
package com.evvenia.abroadgup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class UserCenterTest extends SdkTestCase {

    /** The function cells in the order they are shown (rows of two). */
    private static List<View> functionItems(GAUserCenterActivity center) {
        ViewGroup rows = view(center, "evvenia_abroadgup_id_user_center_ll_function");
        List<View> items = new ArrayList<>();
        // Each child of the container is a row; its children are the cells, taken left to right.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                items.add(row.getChildAt(i));
            }
        }
        return items;
    }

    private static String loadedUrl(GupUserAgreementActivity page) {
        WebView web = view(page, "evvenia_abroadgup_id_agreement_webview");
        // The shadow's last loaded URL, so no page content is needed.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void userCenterAfterGuestLoginShowsNameGuestTipAndFunctions() throws Exception {
        GAUserCenterActivity center = openUserCenter();
        // The name shown is the view name the server holds for its first account.
        String viewName = StandInServer.accounts().get(0).viewName;
        assertEquals(viewName, ((TextView) view(center, "evvenia_abroadgup_id_user_center_tv_username")).getText().toString());
        // The tip is shown for a guest account.
        assertEquals(View.VISIBLE, view(center, "evvenia_abroadgup_id_tv_usercenter_tip").getVisibility());
        assertEquals("User Center", ((TextView) view(center, "evvenia_abroadgup_id_title")).getText().toString());
        List<String> labels = new ArrayList<>();
        for (View item : functionItems(center)) {
            labels.add(((TextView) item.findViewById(ResourceUtil.getId(center, "evvenia_abroadgup_id_user_center_tv_function"))).getText().toString());
        }
        assertEquals("[User Agreement, Privacy Policy, Help, Language]", labels.toString());
    }

    @Test
    public void eachFunctionItemOpensItsScreen() throws Exception {
        GAUserCenterActivity center = openUserCenter();
        List<View> items = functionItems(center);
        String[] urls = {"https://abd-passport-api.sdk.vendor.example/agreement/user.html",
                "https://abd-passport-api.sdk.vendor.example/agreement/privacy.html",
                "https://passport-api.sdk.vendor.example/help.html"};
        String[] titles = {"User Agreement", "Privacy Policy", "Help"};
        // The first three cells open HelpActivity with a URL and title each; its back button must
        // finish it before the next cell is tapped.
        for (int i = 0; i < 3; i++) {
            items.get(i).performClick();
            HelpActivity page = next(center, HelpActivity.class);
            assertEquals(urls[i], loadedUrl(page));
            assertEquals(titles[i], ((TextView) view(page, "evvenia_abroadgup_id_title")).getText().toString());
            view(page, "evvenia_abroadgup_id_back").performClick();
            assertTrue(page.isFinishing());
        }
        items.get(3).performClick();
        GupLanguageListActivity languages = next(center, GupLanguageListActivity.class);
        // The fourth cell opens the language list, with four languages.
        assertEquals(4, ((ListView) view(languages, "evvenia_abroadgup_id_language_lv")).getAdapter().getCount());
    }

    @Test
    public void bindAccountOpensTheBindList() throws Exception {
        GAUserCenterActivity center = openUserCenter();
        view(center, "evvenia_abroadgup_id_user_center_ll_bindaccount").performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(GupAccountListActivity.class.getName(), intent.getComponent().getClassName());
        // Default true, so a missing extra fails the check as well as a true one.
        assertFalse(intent.getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, true));
        // Starting the bind list with that exact intent checks it can be built without the index
        // flag.
        Robolectric.buildActivity(GupAccountListActivity.class, intent).setup();
    }

    @Test
    public void switchAccountGoesToTheSavedAccountScreen() throws Exception {
        GAUserCenterActivity center = openUserCenter();
        view(center, "evvenia_abroadgup_id_user_center_ll_switchaccount").performClick();
        // The center finishes itself, and the saved-account screen is started from the game
        // activity.
        assertTrue(center.isFinishing());
        AccountSwitchActivity saved = next(game.get(), AccountSwitchActivity.class);
        assertFalse(saved.isFinishing());
    }

    @Test
    public void choosingALanguageStoresAndAppliesIt() throws Exception {
        GAUserCenterActivity center = openUserCenter();
        functionItems(center).get(3).performClick();
        GupLanguageListActivity languages = next(center, GupLanguageListActivity.class);
        ListView list = view(languages, "evvenia_abroadgup_id_language_lv");
        // Position 2 is Japanese: the code "ja" goes to preferences and to the game's resources
        // locale, and the list closes.
        shadowOf(list).performItemClick(2);
        assertEquals("ja", ZTSharedPrefs.getString(languages, "evvenia_base_Language"));
        assertEquals("ja", game.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(languages.isFinishing());
        // The agreement pages then carry the language.
        functionItems(center).get(1).performClick();
        // The privacy cell of the same center now loads the page variant with the language code
        // before ".html".
        assertEquals("https://abd-passport-api.sdk.vendor.example/agreement/privacy.ja.html",
                loadedUrl(next(center, HelpActivity.class)));
    }
}
