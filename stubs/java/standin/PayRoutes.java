// Stand-in for the pay (billing) service: records each order it is sent and answers it unpaid.
// Only a test's own call to markPaid(orderId) turns an order paid; no request, setting or key can.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps orders in ORDERS, keyed by order3rd and in the order each was first sent. A repeated
 * /pay/order keeps the first copy and its status, so a resend cannot overwrite its fields. New
 * orders start unpaid and change only through markPaid or setStatus. /pay/paid_list lists paid
 * orders, filtered by uid when one is given. /pay/sku_details answers each requested product id
 * with the name and fee of the first order carrying it, and skips ids that no order has.
 */
public class PayRoutes {

    /** order3rd → the order's form fields plus "status". */
    private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/pay/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String orderId = form.get("order3rd");
                if (orderId == null || orderId.isEmpty()) {
                    StandInServer.answer(ex, 400, "order3rd missing", null);
                    return;
                }
                Map<String, String> order;
                synchronized (ORDERS) {
                    order = ORDERS.get(orderId);
                    if (order == null) {
                        order = new HashMap<>(form);
                        order.put("status", "unpaid");
                        ORDERS.put(orderId, order);
                    }
                }
                StandInServer.answer(ex, 0, "ok", "{\"order_id\":" + StandInServer.quote(orderId) + ",\"status\":" + StandInServer.quote(str(order.get("status"))) + "}");
            }
        });
        server.createContext("/pay/paid_list", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String uid = StandInServer.form(ex).get("uid");
                StringBuilder list = new StringBuilder();
                synchronized (ORDERS) {
                    for (Map<String, String> order : ORDERS.values()) {
                        if ("paid".equals(order.get("status")) && (uid == null || uid.equals(order.get("uid")))) {
                            list.append(list.length() > 0 ? "," : "").append(orderJson(order));
                        }
                    }
                }
                StandInServer.answer(ex, 0, "ok", "{\"orders\":[" + list + "]}");
            }
        });
        server.createContext("/pay/sku_details", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String skus = StandInServer.form(ex).get("skus");
                StringBuilder list = new StringBuilder();
                if (skus != null) {
                    for (String sku : skus.split(",")) {
                        synchronized (ORDERS) {
                            for (Map<String, String> order : ORDERS.values()) {
                                if (sku.trim().equals(order.get("product_id"))) {
                                    list.append(list.length() > 0 ? "," : "").append("{\"product_id\":").append(StandInServer.quote(sku.trim()))
                                            .append(",\"product_name\":").append(StandInServer.quote(str(order.get("product_name"))))
                                            .append(",\"fee\":").append(StandInServer.quote(str(order.get("fee")))).append("}");
                                    break;
                                }
                            }
                        }
                    }
                }
                StandInServer.answer(ex, 0, "ok", "{\"skus\":[" + list + "]}");
            }
        });
    }

    /** A test's own call: marks a recorded order paid; false when the order was never sent. */
    public static boolean markPaid(String orderId) {
        return setStatus(orderId, "paid");
    }

    /** A test's own call: sets a recorded order's status (paid, cancelled, processing, forbidden). */
    public static boolean setStatus(String orderId, String status) {
        synchronized (ORDERS) {
            Map<String, String> order = ORDERS.get(orderId);
            if (order == null) {
                return false;
            }
            order.put("status", status);
            return true;
        }
    }

    /** The recorded order's fields (with "status"), or null. */
    public static Map<String, String> order(String orderId) {
        synchronized (ORDERS) {
            Map<String, String> order = ORDERS.get(orderId);
            return order == null ? null : new HashMap<>(order);
        }
    }

    public static void reset() {
        synchronized (ORDERS) {
            ORDERS.clear();
        }
    }

    private static String orderJson(Map<String, String> order) {
        return "{\"order_id\":" + StandInServer.quote(str(order.get("order3rd"))) + ",\"product_id\":" + StandInServer.quote(str(order.get("product_id")))
                + ",\"fee\":" + StandInServer.quote(str(order.get("fee"))) + ",\"uid\":" + StandInServer.quote(str(order.get("uid")))
                + ",\"status\":" + StandInServer.quote(str(order.get("status"))) + "}";
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
