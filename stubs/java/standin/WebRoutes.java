// Stands in for the passport service's user-center web routes: the requests the web pages send
// (real-name submit, phone bind) and the real-name query the SDK makes after the page's authCallback.
// The account is the one whose auth code the request carries (the "authcode" header, or the cookie
// of that name the SDK sets for the pages).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

public class WebRoutes {

    public static void register(HttpServer server) {
        // Real-name state of the account: data as a login answer plus realname {status, event_type 1}.
        server.createContext("/v2/user/realname", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.form(ex);
                StandInServer.Account a = account(ex);
                if (a == null) {
                    StandInServer.answer(ex, 401, "auth code invalid, please log in again", null);
                    return;
                }
                String realname;
                String data;
                synchronized (StandInServer.class) {
                    String name = a.extra.get("realname_name");
                    realname = "{\"status\":" + (name == null ? 0 : 1) + ",\"event_type\":1,\"name\":" + StandInServer.quote(name) + "}";
                    data = "{" + StandInServer.loginFields(ex, a) + ",\"realname\":" + realname + "}";
                }
                StandInServer.answer(ex, 0, "ok", data);
            }
        });
        // The pages' submits: <uid>/idcard-auth (or idcard-auth for the current account) and <uid>/mobile-bindings.
        server.createContext("/v2/quadania/user-center/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String[] parts = ex.getRequestURI().getPath().substring("/v2/quadania/user-center/".length()).split("/");
                String action = parts[parts.length - 1];
                StandInServer.Account a = account(ex);
                if (a == null) {
                    StandInServer.answer(ex, 401, "auth code invalid, please log in again", null);
                } else if (parts.length > 1 && !parts[0].equals(a.uid)) {
                    StandInServer.answer(ex, 403, "not this account", null);
                } else if ("idcard-auth".equals(action)) {
                    idcardAuth(ex, a, form);
                } else if ("mobile-bindings".equals(action)) {
                    bindMobile(ex, a, form);
                } else {
                    StandInServer.answer(ex, 404, "unknown page request", null);
                }
            }
        });
    }

    /** real_name and id_card (17 digits and a digit or X); answers the masked card. */
    private static void idcardAuth(HttpExchange ex, StandInServer.Account a, Map<String, String> form) throws IOException {
        String name = form.get("real_name");
        String card = form.get("id_card");
        if (name == null || name.trim().isEmpty()) {
            StandInServer.answer(ex, 1101, "real name missing", null);
            return;
        }
        if (card == null || !card.matches("\\d{17}[\\dXx]")) {
            StandInServer.answer(ex, 1102, "id card number invalid", null);
            return;
        }
        String masked = card.substring(0, 3) + "***********" + card.substring(14);
        synchronized (StandInServer.class) {
            a.extra.put("realname_name", name.trim());
            a.extra.put("realname_idcard", masked);
        }
        StandInServer.answer(ex, 0, "ok", "{\"uid\":" + StandInServer.quote(a.uid) + ",\"status\":1,\"id_card\":" + StandInServer.quote(masked) + "}");
    }

    /** mobile and the SMS code the stand-in sent to it; a mobile bound to another account is refused. */
    private static void bindMobile(HttpExchange ex, StandInServer.Account a, Map<String, String> form) throws IOException {
        String mobile = form.get("mobile");
        String code = mobile == null ? null : LoginRoutes.smsCodeFor(mobile);
        if (code == null || !code.equals(form.get("captcha"))) {
            StandInServer.answer(ex, 1006, "verification code incorrect", null);
            return;
        }
        synchronized (StandInServer.class) {
            for (StandInServer.Account other : StandInServer.accounts()) {
                if (other != a && mobile.equals(other.extra.get("mobile"))) {
                    StandInServer.answer(ex, 1103, "this mobile is bound to another account", null);
                    return;
                }
            }
            a.extra.put("mobile", mobile);
        }
        String masked = mobile.length() >= 7 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
        StandInServer.answer(ex, 0, "ok", "{\"account\":{\"uid\":" + StandInServer.quote(a.uid) + ",\"view_name\":"
                + StandInServer.quote(a.viewName) + "},\"mobile\":" + StandInServer.quote(masked) + "}");
    }

    private static StandInServer.Account account(HttpExchange ex) throws IOException {
        String authCode = StandInServer.header(ex, "authcode");
        if (authCode.isEmpty()) {
            for (String cookie : StandInServer.header(ex, "Cookie").split(";")) {
                String c = cookie.trim();
                if (c.startsWith("authcode=")) {
                    authCode = URLDecoder.decode(c.substring("authcode=".length()), "UTF-8");
                }
            }
        }
        return StandInServer.byAuthCode(authCode);
    }
}
