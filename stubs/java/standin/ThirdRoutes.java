// Stands in for the passport service's third-party routes: third login (an account per platform
// user id "kid") and binding a third-party user to the logged-in account.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdRoutes {

    private static final Pattern KID = Pattern.compile("\"kid\"\\s*:\\s*\"([^\"]*)\"");

    public static void register(HttpServer server) {
        // Third login: the account of that platform user; else the saved visitor sent in the
        // "authcode" header (config.login_interface_bindvisitor) becomes it; else a new account.
        server.createContext("/v2/login/third", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                int type = type(form);
                String kid = kid(form.get("login_data"));
                if (type < 0 || kid == null) {
                    StandInServer.answer(ex, 400, "third login data invalid", null);
                    return;
                }
                StandInServer.Account a = byThird(type, kid);
                if (a == null) {
                    StandInServer.Account visitor = StandInServer.byAccount(StandInServer.header(ex, "authcode"));
                    if (visitor != null && visitor.type == 0) {
                        a = visitor;
                        a.type = type;
                    } else {
                        a = StandInServer.createAccount(type, "third" + type + "_" + kid, "Player_" + kid);
                    }
                    a.extra.put("third_" + type, kid);
                }
                StandInServer.answerLogin(ex, a);
            }
        });
        // Third bind: the platform user is bound to the account of the "authcode" header (401 for an
        // unknown code); a guest account takes the platform's type.
        server.createContext("/v2/user/third-bind", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                StandInServer.Account a = StandInServer.byAuthCode(StandInServer.header(ex, "authcode"));
                if (a == null) {
                    StandInServer.answer(ex, 401, "auth code invalid, please log in again", null);
                    return;
                }
                int type = type(form);
                String kid = kid(form.get("bind_data"));
                if (type < 0 || kid == null) {
                    StandInServer.answer(ex, 400, "third bind data invalid", null);
                    return;
                }
                StandInServer.Account owner = byThird(type, kid);
                if (owner != null && owner != a) {
                    StandInServer.answer(ex, 1002, "this account is already bound to another account", null);
                    return;
                }
                a.extra.put("third_" + type, kid);
                if (a.type == 0) {
                    a.type = type;
                }
                StandInServer.answerLogin(ex, a);
            }
        });
    }

    private static int type(Map<String, String> form) {
        try {
            return Integer.parseInt(form.get("type"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String kid(String data) {
        if (data == null) {
            return null;
        }
        Matcher m = KID.matcher(data);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }

    private static StandInServer.Account byThird(int type, String kid) {
        for (StandInServer.Account a : StandInServer.accounts()) {
            if (kid.equals(a.extra.get("third_" + type))) {
                return a;
            }
        }
        return null;
    }
}
