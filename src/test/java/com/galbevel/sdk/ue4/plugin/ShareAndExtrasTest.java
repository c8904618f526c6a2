/*
 * Exercises the SDK's side features through GiantUE4SDK's static calls: sharing to a platform
 * directly or through a chooser dialog, screenshots saved as PNG, push alias binding, local
 * notifications scheduled through AlarmManager, joining a QQ group, the floating tool bar and
 * TapTap Moment. Results are read from the messages recorded by the base class (what=32 for
 * sharing), from Robolectric shadows of dialogs, alarms, notifications and started activities, and
 * from TapMoment's static fields.
 */
package com.galbevel.sdk.ue4.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evvenia.abroadgup.ui.GAUserCenterActivity;
import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.taptap.MPlatformTapTap;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.tapsdk.moment.TapMoment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ShareAndExtrasTest extends SdkTestCase {
    /**
     * A well-formed payload whose extra is a JSON object; shareWithExtraAsAStringSharesNothing
     * builds its variant from it by turning that object into a string.
     */
    private static final String SHARE = "{\"title\":\"T\",\"text\":\"body\",\"targetUrl\":\"https://game.example/p\","
            + "\"image\":\"https://game.example/a.png\",\"extra\":{\"n\":1}}";

    @Test
    public void shareToTapTapReachesItsPlatformAndAMissingPlatformFails() throws Exception {
        // With id 20 the SDK selects MPlatformTapTap and sends no result message yet.
        GiantUE4SDK.share(20, SHARE, 7);
        assertEquals(0, count("what=32&"));
        assertTrue(MShareSDK.getInstance().getmPlatform() instanceof MPlatformTapTap);

        // Id 5 has no platform in this build, so a what=32 message with code -1 comes back.
        GiantUE4SDK.share(5, SHARE, 7);
        String message = awaitMessage(32);
        assertTrue(message, message.startsWith("what=32&code=-1&msg={"));
    }

    @Test
    public void shareWithUIOffersTheBuildsPlatforms() throws Exception {
        GiantUE4SDK.shareWithUI(SHARE, 3);
        // Robolectric keeps the last dialog shown, so the chooser can be read directly; its first
        // item is the platform's class name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MPlatformTapTap", shadowOf(dialog).getItems()[0].toString());
        // Cancelling the chooser reports what=32 with code 1, unlike the -1 for an unknown
        // platform.
        dialog.cancel();
        assertTrue(awaitMessage(32).startsWith("what=32&code=1&"));

        GiantUE4SDK.shareWithUI(SHARE, 3);
        // Picking the item selects TapTap and sends nothing new, so the count stays at 1, the
        // message from the cancel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, count("what=32&"));
        assertTrue(MShareSDK.getInstance().getmPlatform() instanceof MPlatformTapTap);
    }

    @Test
    public void shareWithExtraAsAStringSharesNothing() {
        // Turns "extra":{"n":1} into "extra":"n=1"; with that payload share sends no message at
        // all, while the unchanged payload sends one.
        String stringExtra = SHARE.replace("{\"n\":1}", "\"n=1\"");
        GiantUE4SDK.share(5, stringExtra, 7);
        assertEquals(0, count("what=32&"));
        GiantUE4SDK.share(5, SHARE, 7);
        assertEquals(1, count("what=32&"));
    }

    @Test
    public void screenshotShareSavesThatAreaAsAPng() throws Exception {
        // Captures a 100 by 60 area at the origin and returns the saved file's path.
        String path = GiantUE4SDK.screenshotShare(0, 0, 100, 60);
        byte[] head = new byte[24];
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(path)))) {
            in.readFully(head);
        }
        // A PNG starts with an 8-byte signature whose bytes 1 to 3 read PNG, then the IHDR chunk,
        // whose width and height are big-endian ints at offsets 16 and 20; ByteBuffer reads
        // big-endian by default.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        assertEquals(100, java.nio.ByteBuffer.wrap(head, 16, 4).getInt());
        assertEquals(60, java.nio.ByteBuffer.wrap(head, 20, 4).getInt());

        View window = game.get().getWindow().getDecorView();
        // A second coordinate 10 pixels short of the window's width, or -1 as the first, gives an
        // empty string instead of a path.
        assertEquals("", GiantUE4SDK.screenshotShare(0, window.getWidth() - 10, 100, 60));
        assertEquals("", GiantUE4SDK.screenshotShare(-1, 0, 100, 60));
    }

    @Test
    public void pushBindAccountKeepsThePushAlias() {
        // The alias must be stored where ZTBaseUtils.getBindAccount reads it for the game's
        // context.
        GiantUE4SDK.pushBindAccount("open-42");
        assertEquals("open-42", ZTBaseUtils.getBindAccount(game.get()));
    }

    @Test
    public void bindLocalNotificationSchedulesTheNotification() {
        long time = System.currentTimeMillis() + 60000;
        // The notification is a &-joined key=value string; time is in epoch milliseconds, here one
        // minute ahead.
        GiantUE4SDK.bindLocalNotification("title=Raid&content=Starts soon&time=" + time);
        AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must trigger at exactly the given time, neither shifted nor rounded.
        assertEquals(time, alarm.getTriggerAtMs());
        // Firing the alarm by hand and then idling the looper lets whatever it triggers post the
        // notification before it is read.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Raid", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts soon", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void joinQQGroupOpensTheGroupOnlyWithAKey() {
        assertFalse(GiantUE4SDK.isHasJoinQQGroup());
        GiantUE4SDK.joinQQGroup();
        // This pops the MainGiantActivity queued at startup; had the keyless call started
        // anything, it would come next instead of the ACTION_VIEW checked below.
        assertEquals(MainGiantActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());

        // The key is read from the user info when joinQQGroup is called, so setting it mid-test is
        // enough to change the outcome.
        IZTLibBase.getUserInfo().set("config.qq_group_key", "grp-key-9");
        assertTrue(GiantUE4SDK.isHasJoinQQGroup());
        GiantUE4SDK.joinQQGroup();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("grp-key-9"));
    }

    @Test
    public void toolBarOpensTheUserCenterUntilHidden() {
        // The tool bar is added to the activity's content frame, so the child count shows it was
        // added once and removed again.
        ViewGroup content = game.get().findViewById(android.R.id.content);
        int before = content.getChildCount();
        GiantUE4SDK.showToolBar();
        assertEquals(before + 1, content.getChildCount());
        // Being appended last, the new view sits at index before; clicking it launches the user
        // center.
        content.getChildAt(before).performClick();
        GAUserCenterActivity center = next(game.get(), GAUserCenterActivity.class);
        // Finding the switch-account view shows that the user center's own layout was inflated.
        assertNotNull(center.findViewById(ResourceUtil.getId(center, "evvenia_abroadgup_id_user_center_ll_switchaccount")));

        GiantUE4SDK.hideToolBar();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void openTapMomentOpensTheMomentInTheGamesOrientation() {
        // openCalls is static and kept between tests, so it is emptied first for the size check to
        // count only this call.
        TapMoment.openCalls.clear();
        // callFunction returns true for a name it handles; here it initialises TapMoment with the
        // build's client id and opens it in portrait.
        assertTrue(GiantUE4SDK.callFunction("openTapMoment", ""));
        assertEquals("tapclientid0001", TapMoment.clientId);
        assertEquals(1, TapMoment.openCalls.size());
        assertEquals(TapMoment.ORIENTATION_PORTRAIT, (int) TapMoment.openCalls.get(0));
    }
}
