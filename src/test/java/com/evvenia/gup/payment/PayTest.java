/*
 * Exercises GiantUE4SDK.pay for each payment method while logged in as a guest, and reads the
 * result from the last what=3 message the game receives. The method is chosen per call through the
 * "config.payment.method" user setting, and PayRoutes records each order so the tests can inspect
 * it and change its status between two payments with the same order id. The second payment of an
 * order reports that order's current status, which is how the code mapping is checked. The paid
 * list goes out through callFunction and comes back as a what=38 message.
 */
package com.evvenia.gup.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbevel.sdk.ue4.plugin.GiantUE4SDK;
import com.galbevel.sdk.ue4.plugin.SdkTestCase;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import standin.PayRoutes;

public class PayTest extends SdkTestCase {

    @Before
    public void loggedInAsGuest() throws Exception {
        // Every payment test needs a logged-in account; the order's uid is checked against the
        // accid that this login leaves in the user info.
        guestLogin();
    }

    private String pay(String method, String extra) throws InterruptedException {
        IZTLibBase.getUserInfo().set("config.payment.method", method);
        // The count taken before the call lets the wait end on a new what=3 message, even when
        // earlier payments in the same test already produced some; the newest received message is
        // then taken as the result.
        final long before = count("what=3&");
        GiantUE4SDK.pay("z1", "gem60", "60 Gems", 600, 10, extra);
        waitUntil(() -> count("what=3&") > before);
        return received.get(received.size() - 1);
    }

    /**
     * Methods 1 and 2 take the order id as a plain "orderId" field in the extra JSON.
     */
    private static String orderExtra(String orderId) {
        return "{\"orderId\":\"" + orderId + "\"}";
    }

    /**
     * Method 0 takes a nested "jsonExtra" object whose order3rd names the order; the signed flag
     * adds or leaves out "sign", which decides whether a request is made at all.
     */
    private static String jsonExtra(String orderId, boolean signed) {
        return "{\"jsonExtra\":{\"appid\":\"10001\",\"pid\":\"gem60\",\"timestamp\":\"1700000000\",\"notify\":\"https://game.example/notify\","
                + "\"uid\":\"u1\",\"fee\":\"600\",\"order3rd\":\"" + orderId + "\",\"viewtype\":2,\"v\":\"1\""
                + (signed ? ",\"sign\":\"abc123\"" : "") + "}}";
    }

    @Test
    public void methodOneSendsTheOrderAndAnswersUnpaid() throws Exception {
        String message = pay("1", orderExtra("m1-order"));
        assertTrue(message, message.startsWith("what=3&code=2&"));
        Map<String, String> order = PayRoutes.order("m1-order");
        assertEquals("unpaid", order.get("status"));
        assertEquals("gem60", order.get("product_id"));
        assertEquals(IZTLibBase.getUserInfo().get("accid"), order.get("uid"));
    }

    @Test
    public void defaultMethodSendsTheJsonExtraOrder() throws Exception {
        String message = pay("0", jsonExtra("official-order", true));
        assertTrue(message, message.startsWith("what=3&code=2&"));
        Map<String, String> order = PayRoutes.order("official-order");
        assertEquals("abc123", order.get("sign"));
        // The numeric viewtype 2 in the extra JSON is recorded as the string "2" in the order.
        assertEquals("2", order.get("viewtype"));
    }

    @Test
    public void defaultMethodWithoutSignFailsWithoutARequest() throws Exception {
        String message = pay("0", jsonExtra("unsigned-order", false));
        assertTrue(message, message.startsWith("what=3&code=-1&"));
        // Without a sign the SDK answers -1 and PayRoutes has no order under that id, so no
        // request was sent.
        assertNull(PayRoutes.order("unsigned-order"));
    }

    @Test
    public void methodTwoGoesThroughThePayPlatform() throws Exception {
        String message = pay("2", orderExtra("m2-order"));
        assertTrue(message, message.startsWith("what=3&code=2&"));
        assertEquals("gem60", PayRoutes.order("m2-order").get("product_id"));
    }

    @Test
    public void anOrderTheTestMarksPaidAnswersZero() throws Exception {
        pay("1", orderExtra("paid-order"));
        assertTrue(PayRoutes.markPaid("paid-order"));
        // Paying again for an order id that PayRoutes marks as paid reports code 0 instead of the
        // code 2 given for an unpaid one.
        String message = pay("1", orderExtra("paid-order"));
        assertTrue(message, message.startsWith("what=3&code=0&"));
    }

    @Test
    public void paidListReachesTheGame() throws Exception {
        pay("1", orderExtra("listed-order"));
        pay("1", orderExtra("unpaid-order"));
        PayRoutes.markPaid("listed-order");
        // callFunction returns true once the request is started; the list arrives later as what=38
        // and holds only the order marked paid.
        assertTrue(GiantUE4SDK.callFunction("getPaidList", ""));
        String message = awaitMessage(38);
        assertTrue(message, message.startsWith("what=38&code=0&"));
        assertTrue(message, message.contains("listed-order"));
        assertTrue(message, !message.contains("unpaid-order"));
    }

    /** Both mappings: ZTLibGiant's for methods "2"/"3" and GiantSdkApi.doPay's for the others. */
    @Test
    public void payResultsMapToTheGamesErrcodes() throws Exception {
        // Each status maps to one errcode; for example, an order set to "processing" must be
        // reported as "what=3&code=4&".
        String[][] cases = {{"paid", "0"}, {"cancelled", "1"}, {"unpaid", "2"}, {"forbidden", "3"}, {"processing", "4"}};
        for (String method : new String[]{"2", "1"}) {
            for (String[] c : cases) {
                // The ids include method and status, for example "map-2-paid", so every pair gets
                // its own order; the first pay creates it and the second reads the status set in
                // between.
                String orderId = "map-" + method + "-" + c[0];
                pay(method, orderExtra(orderId));
                PayRoutes.setStatus(orderId, c[0]);
                String message = pay(method, orderExtra(orderId));
                assertTrue(method + " " + message, message.startsWith("what=3&code=" + c[1] + "&"));
            }
        }
    }
}
