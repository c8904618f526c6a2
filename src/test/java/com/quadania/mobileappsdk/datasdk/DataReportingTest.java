/*
 * Tests data reporting: events from GiantUE4SDK.onGAEvent, ZTBuriedPoint and GADCSDKApi.event go
 * through GADCSDKApi, which follows the write policy to append a signed JSON line to the event
 * file or to upload the event, and may also forward it to AppsFlyer. The work runs on
 * GADCThreadPool.SERIAL_EXECUTOR, so each test calls drain() before looking at results. Results
 * come from three places, the event file, DataRoutes.UPLOADS and AppsFlyerLib's loggedEvents, and
 * all three are emptied before every test.
 */
package com.quadania.mobileappsdk.datasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.appsflyer.AppsFlyerLib;
import com.evvenia.abroadgup.ui.MainGiantActivity;
import com.galbevel.example.GameActivity;
import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKConfig;
import com.quadania.mobileappsdk.datasdk.api.GADCUploadPolicy;
import com.quadania.mobileappsdk.datasdk.api.GADCWritePolicy;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadPool;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeMap;

import standin.DataRoutes;

// Name order: the time-trigger test registers a repeating upload that cannot be removed, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataReportingTest extends SdkTestCase {

    /**
     * The example game's id; every event in this class is reported under it.
     */
    private static final String GAME = GameActivity.GAME_ID;

    @Before
    public void clearRecords() throws Exception {
        // Lets work left over from the previous test finish before its output is deleted, so a
        // late write cannot turn up in this test's file.
        drain();
        eventFile().delete();
        DataRoutes.clear();
        AppsFlyerLib.getInstance().loggedEvents.clear();
    }

    @Test
    public void emptyEventIdThrows() {
        try {
            GiantUE4SDK.onGAEvent(GAME, "", "{}", 1, false);
            fail("no exception");
        } catch (RuntimeException e) {
            assertEquals("eventId cannot be null", e.getMessage());
        }
    }

    @Test
    public void filePolicyWritesASignedLine() throws Exception {
        // With policy 1 the event stays local: one line in the file and no upload.
        GiantUE4SDK.onGAEvent(GAME, "3001", "{\"page\":\"shop\"}", 1, false);
        drain();
        JSONObject line = fileEvent("3001");
        assertNotNull(line);
        assertEquals("{\"page\":\"shop\"}", line.getString("extra_data"));
        // The written sign must equal sign(line) recomputed from the other fields, so adding,
        // dropping or reformatting any field breaks the match.
        assertEquals(sign(line), line.getString("sign"));
        assertTrue(DataRoutes.UPLOADS.isEmpty());
    }

    @Test
    public void networkPolicyReachesTheCollectionService() throws Exception {
        // Policy 0 together with true sends the event to the collection service instead:
        // DataRoutes records it as kind event, and no file line is written.
        GiantUE4SDK.onGAEvent(GAME, "3002", "{\"page\":\"bag\"}", 0, true);
        drain();
        DataRoutes.Upload upload = uploadOf("3002");
        assertNotNull(upload);
        assertEquals("event", upload.kind);
        assertTrue(upload.signOk);
        assertNull(fileEvent("3002"));
    }

    @Test
    public void paidPurchaseIsForwardedToAppsFlyer() throws Exception {
        // A paid, successful 2007 with currency_amount 1999 becomes af_purchase with af_revenue
        // 19.99, so the amount is divided by 100; currency and content id are copied over.
        GiantUE4SDK.onGAEvent(GAME, "2007", "{\"pay_type\":\"1\",\"is_success\":\"1\",\"currency_amount\":1999,"
                + "\"currency\":\"USD\",\"content_id\":\"gem60\",\"content_num\":1}", 1, false);
        drain();
        AppsFlyerLib.LoggedEvent event = loggedEvent("af_purchase");
        assertNotNull(event);
        assertEquals(19.99f, (Float) event.values.get("af_revenue"), 0.0001f);
        assertEquals("USD", event.values.get("af_currency"));
        assertEquals("gem60", event.values.get("af_content_id"));
    }

    @Test
    public void ptEventIsStoredButNotForwarded() throws Exception {
        // Ids starting with pt. are written to the file like any other event but never reach
        // AppsFlyer; 3004, sent the same way, is logged there under its own id.
        GiantUE4SDK.onGAEvent(GAME, "pt.3003", "{\"k\":\"v\"}", 1, false);
        GiantUE4SDK.onGAEvent(GAME, "3004", "{\"k\":\"v\"}", 1, false);
        drain();
        assertNotNull(fileEvent("pt.3003"));
        assertNull(loggedEvent("pt.3003"));
        assertNotNull(loggedEvent("3004"));
    }

    @Test
    public void roleReportsAfterLoginCarryTheRoleAndAccount() throws Exception {
        // The same guest login as GuestLoginTest; the accid it leaves in the user info must come
        // back as openid in the role events.
        MainGiantActivity screen = next(game.get(), MainGiantActivity.class);
        screen.findViewById(ResourceUtil.getId(screen, "evvenia_gup_login_btn")).performClick();
        awaitMessage(1);
        String accid = IZTLibBase.getUserInfo().get("accid");
        // Role login, creation and level-up are written as events 1010, 1011 and 1012, and the
        // role login also reaches AppsFlyer as af_login.
        GiantUE4SDK.loginOkQuadaNia("r1", "Hero", "3", "z1", "Zone", "");
        GiantUE4SDK.createRoleQuadaNia("r2", "Mage", "1", "z1", "Zone", "");
        GiantUE4SDK.roleLevelUpQuadaNia("r1", "Hero", "z1", "Zone", "4", "");
        drain();
        JSONObject login = new JSONObject(fileEvent("1010").getString("extra_data"));
        assertEquals("r1", login.getString("charid"));
        assertEquals(accid, login.getString("openid"));
        assertEquals("r2", new JSONObject(fileEvent("1011").getString("extra_data")).getString("charid"));
        assertEquals("4", new JSONObject(fileEvent("1012").getString("extra_data")).getString("level"));
        assertNotNull(loggedEvent("af_login"));
    }

    @Test
    public void policyAndOverseasSwitchBranches() throws Exception {
        // Each registerSDK call replaces the config that later events fall back on when they give
        // no write policy; a policy given in the call wins either way.
        GADCSDKApi api = GADCSDKApi.instance();
        GADCSDKConfig network = new GADCSDKConfig();
        network.setWriteDataPolicy(GADCWritePolicy.GADC_WriteDataPolicyNetwork);
        api.registerSDK(GAME, network);
        ZTBuriedPoint.sdkBuriedPoint("3101", "{}");                  // no policy: the config's (network)
        GiantUE4SDK.onGAEvent(GAME, "3102", "{}", 1, false);        // file given: file
        drain();
        api.registerSDK(GAME);
        ZTBuriedPoint.sdkBuriedPoint("3103", "{}");                  // no policy, default config: file
        api.event("3107", "{}", GADCWritePolicy.GADC_WriteDataPolicyNetwork);   // network given: network
        drain();
        assertNotNull(uploadOf("3101"));
        assertNull(fileEvent("3101"));
        assertNotNull(fileEvent("3102"));
        assertNull(uploadOf("3102"));
        assertNotNull(fileEvent("3103"));
        assertNotNull(uploadOf("3107"));

        // Both switches are read as each event is handled, so changing them between calls changes
        // what happens to the next event without registering again.
        IZTLibBase.getUserInfo().set("config.data.upload_switch", "0");
        GiantUE4SDK.onGAEvent(GAME, "3104", "{}", 1, false);        // overseas without the switch: dropped
        GiantUE4SDK.onGAEvent(GAME, "3105", "{}", 0, false);
        drain();
        IZTLibBase.getUserInfo().set("config.overseas", "0");
        GiantUE4SDK.onGAEvent(GAME, "3106", "{}", 1, false);        // not overseas: kept
        drain();
        assertNull(fileEvent("3104"));
        assertNull(uploadOf("3105"));
        assertNull(loggedEvent("3104"));
        assertNotNull(fileEvent("3106"));
    }

    @Test
    public void timeTriggerUploadsTheStoredEventsAsZip() throws Exception {
        GADCSDKConfig timed = new GADCSDKConfig();
        timed.addUploadPolicy(GADCUploadPolicy.GADC_UploadDataPolicyTimeTrigger);
        timed.setTriggerTime(1);                                       // raised to the 10 s minimum
        GADCSDKApi.instance().registerSDK(GAME, timed);
        GiantUE4SDK.onGAEvent(GAME, "3201", "{}", 1, false);
        drain();
        // Polls for up to 15 s, longer than the 10 s trigger, for a scheduled upload that carries
        // 3201.
        long end = System.currentTimeMillis() + 15000;
        while (uploadOf("3201") == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        DataRoutes.Upload upload = uploadOf("3201");
        assertNotNull("no scheduled upload", upload);
        // Scheduled uploads send the stored events zipped, and afterwards 3201 is gone from the
        // file, whether the file was deleted or rewritten.
        assertEquals("zip", upload.kind);
        assertTrue(upload.signOk);
        assertFalse(eventFile().exists() && new String(Files.readAllBytes(eventFile().toPath())).contains("3201"));
    }

    // ---------------------------------------------------------------- helpers

    private static void drain() throws Exception {
        // Submits an empty task and blocks on it; because SERIAL_EXECUTOR runs tasks one at a time
        // in order, everything queued before it has finished when get returns.
        GADCThreadPool.SERIAL_EXECUTOR.submit(() -> { }).get();
    }

    private static File eventFile() {
        // Uses the SDK's own context, so tests read the same file that the SDK writes.
        return GADCFile.eventFile(GADCSDKApi.instance().context);
    }

    private static JSONObject fileEvent(String type) throws Exception {
        // Returns null for a missing file instead of throwing; otherwise it returns the first line
        // with that event_type, and any line that is not JSON makes the read throw.
        if (!eventFile().exists()) return null;
        for (String line : Files.readAllLines(eventFile().toPath(), StandardCharsets.UTF_8)) {
            JSONObject json = new JSONObject(line);
            if (type.equals(json.optString("event_type"))) return json;
        }
        return null;
    }

    private static DataRoutes.Upload uploadOf(String type) throws Exception {
        // Locks the list the same way loggedEvent does; returns the first upload holding an event
        // of that type, where each event is a JSON string.
        synchronized (DataRoutes.UPLOADS) {
            for (DataRoutes.Upload u : DataRoutes.UPLOADS) {
                for (String e : u.events) {
                    if (type.equals(new JSONObject(e).optString("event_type"))) return u;
                }
            }
        }
        return null;
    }

    private static AppsFlyerLib.LoggedEvent loggedEvent(String name) {
        // A Collections.synchronizedList must be locked by hand while it is iterated, because
        // logEvent may add to it from another thread.
        synchronized (AppsFlyerLib.getInstance().loggedEvents) {
            for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().loggedEvents) {
                if (name.equals(e.name)) return e;
            }
        }
        return null;
    }

    /** md5 of the sorted key=value pairs without sign. */
    private static String sign(JSONObject line) throws Exception {
        // Keys follow TreeMap's string order, so {"b":"2","a":"1","sign":"x"} is hashed as
        // a=1&b=2.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = line.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"sign".equals(k)) sorted.put(k, line.getString(k));
        }
        StringBuilder sb = new StringBuilder();
        for (String k : sorted.keySet()) sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(sorted.get(k));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            // b & 0xff makes each byte non-negative, so %02x gives two lowercase hex digits, ff
            // for -1 rather than a sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
