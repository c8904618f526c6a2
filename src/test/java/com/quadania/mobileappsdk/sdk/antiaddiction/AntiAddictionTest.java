/*
 * Covers anti-addiction: a login whose account was created with can_play 0 must show the refusal
 * notice instead of logging in, and the active view dialog must verify with message 48 and close
 * when the game asks. Accounts are set up through StandInServer.createAccount with extra fields,
 * and results are read from GAAntiAddictionApi.isShowing and from the latest Robolectric dialog.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

public class AntiAddictionTest extends SdkTestCase {

    @Test
    public void refusedLoginShowsTheNoticeAndSendsNoLoginMessage() throws Exception {
        StandInServer.Account kid = StandInServer.createAccount(0, "guest_kid", "Kid");
        kid.extra.put("can_play", "0");
        kid.extra.put("anti_addiction_msg", "No play time left today");
        // Logs in by account name rather than through the guest button; the refusal arrives from a
        // background request, hence the wait on isShowing.
        GiantUE4SDK.login(0, "account=guest_kid");
        waitUntil(() -> GAAntiAddictionApi.isShowing);
        assertEquals("No play time left today", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(received.toString(), received.stream().anyMatch(m -> m.startsWith("what=1&")));
        assertFalse(GiantUE4SDK.isLogined());

        // A null message counts as empty: the default text shows.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Lets the dismissal be handled before the second login waits on isShowing again.
        idle();
        StandInServer.createAccount(0, "guest_kid2", "Kid2").extra.put("can_play", "0");
        GiantUE4SDK.login(0, "account=guest_kid2");
        waitUntil(() -> GAAntiAddictionApi.isShowing);
        assertEquals(ResourceUtil.getStringForResName(game.get(), "gadc_anti_addiction_notice"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void activeViewVerifiesAndCloses() throws Exception {
        GiantUE4SDK.showActivieView();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitMessage(48).startsWith("what=48&code=0&"));

        GiantUE4SDK.showActivieView();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // closeActiveView, called from the game side, must close a dialog that is still showing.
        GiantUE4SDK.closeActiveView();
        idle();
        assertFalse(again.isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
