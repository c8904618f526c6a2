/*
 * Exercises the saved-account screen against accounts written straight into the DBManager store,
 * each saved once per login so that login counts differ. Tests open the screen through a login
 * call, open the account pop-up from its arrow, then read or tap its rows, which are newest first.
 * Helpers rebuild a row through the adapter before each check so it reflects current data, and
 * deletion always confirms the dialog and drains the main looper before asserting.
 */
package com.evvenia.abroadgup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.oversea.mvpactivity.EmailLoginActivity;
import com.evvenia.gup.sqlDb.DBManager;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The saved-account screen's rules: most-used marking, deletion order, answers 401. */
public class LoginRulesTest extends SdkTestCase {

    @Test
    public void theMostUsedAccountIsMarkedAndTiesGoToTheNewest() throws Exception {
        // Accounts "1" and "3" tie at three logins and "2" has one.
        save("1", 0, 3);
        save("2", 0, 1);
        save("3", 0, 3);   // newest: shown first, and wins the tie with "1"
        AccountSwitchActivity screen = savedAccountScreen();
        // The newest account is shown first, with the tip visible.
        assertEquals("Player3", text(screen, "evvenia_gup_id_tv_account"));
        assertEquals(View.VISIBLE, view(screen, "evvenia_gup_id_tv_account_tip").getVisibility());

        view(screen, "evvenia_gup_id_iv_account_arrow").performClick();
        ListView list = popupList(screen);
        // Row 0 is "3", the tie winner; on the other rows the mark is GONE, not INVISIBLE.
        assertEquals(View.VISIBLE, commonMark(screen, list, 0));
        assertEquals(View.GONE, commonMark(screen, list, 1));
        assertEquals(View.GONE, commonMark(screen, list, 2));
        // Position 2 is "1", the oldest; choosing it shows it and hides the tip while keeping its
        // space.
        list.performItemClick(null, 2, 2);
        assertEquals("Player1", text(screen, "evvenia_gup_id_tv_account"));
        assertEquals(View.INVISIBLE, view(screen, "evvenia_gup_id_tv_account_tip").getVisibility());

        // the marked account deleted: the other one with the most logins takes the mark
        deleteRow(screen, list, 0);
        // With "3" gone the rows are "2" then "1", and "1", with three logins, now holds the mark.
        assertEquals(View.GONE, commonMark(screen, list, 0));
        assertEquals(View.VISIBLE, commonMark(screen, list, 1));
    }

    @Test
    public void deletionKeepsThePopUpRowsOnTheSavedAccounts() throws Exception {
        save("1", 0, 1);
        save("2", 0, 1);
        save("3", 0, 1);
        AccountSwitchActivity screen = savedAccountScreen();
        view(screen, "evvenia_gup_id_iv_account_arrow").performClick();
        ListView list = popupList(screen);

        deleteRow(screen, list, 1);   // rows are newest first: "3", "2", "1"
        // "2" is removed while the shown account stays "3".
        assertEquals("[3, 1]", uids(screen));
        assertEquals("Player3", text(screen, "evvenia_gup_id_tv_account"));

        deleteRow(screen, list, 0);   // the shown account: the first one left is shown
        assertEquals("[1]", uids(screen));
        assertEquals("Player1", text(screen, "evvenia_gup_id_tv_account"));
    }

    @Test
    public void rejectedAuthCodeSendsAnEmailAccountToEmailLoginAndAutoLoginBack() throws Exception {
        save("1", 1, 1);   // an email account whose auth code the stand-in never issued
        AccountSwitchActivity screen = savedAccountScreen();
        view(screen, "evvenia_gup_login_btn").performClick();
        // The saved code is refused, so the error toast appears instead of a login.
        waitUntil(() -> "auth code invalid, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(EmailLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShadowToast.reset();
        // The same account through auto-login: the progress screen shows the same toast and
        // returns to the saved-account screen rather than to email login.
        GiantUE4SDK.login(true, "");
        ProgressActivity progress = open(ProgressActivity.class);
        waitUntil(() -> "auth code invalid, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AccountSwitchActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        // Neither attempt sent a login message to the game.
        assertEquals(0, received.stream().filter(m -> m.startsWith("what=1&")).count());
    }

    // ---------------------------------------------------------------- helpers

    /** Saves an account as that many logins would (auth code unknown to the stand-in). */
    private void save(String uid, int type, int logins) {
        // Each pass saves the same uid again; the tests count each save as one login when they
        // check the mark.
        for (int i = 0; i < logins; i++) {
            AccountBean bean = new AccountBean();
            bean.setUid(uid);
            bean.setType(type);
            bean.setView_name("Player" + uid);
            bean.setAccount("player" + uid);
            bean.setAuthCode("acUnknown" + uid);
            DBManager.getInstance(game.get()).saveAccount(bean);
        }
    }

    private AccountSwitchActivity savedAccountScreen() {
        GiantUE4SDK.login(false, "");
        return open(AccountSwitchActivity.class);
    }

    private String uids(Activity screen) {
        StringBuilder sb = new StringBuilder();
        // queryAll is read backwards so the string lists newest first, as the pop-up rows do:
        // after deleting "2" from 3, 2, 1 it reads "[3, 1]".
        List<AccountBean> saved = DBManager.getInstance(screen).queryAll();
        for (int i = saved.size() - 1; i >= 0; i--) {
            sb.append(sb.length() == 0 ? "" : ", ").append(saved.get(i).getUid());
        }
        return "[" + sb + "]";
    }

    private static ListView popupList(Activity screen) {
        // The pop-up is found as the application's latest popup window, not through the activity.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content.findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_popwin_account_lv"));
    }

    private static int commonMark(Activity screen, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_popwin_item_common")).getVisibility();
    }

    private static void deleteRow(Activity screen, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_popwin_item_delete")).performClick();
        // The confirm button of the deletion dialog; the idle then runs work posted to the main
        // looper before the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(screen, "evvenia_abroadgup_id_tips_right")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }
}
