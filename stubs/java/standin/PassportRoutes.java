// Stands in for the passport service's login routes: guest login and auto login by auth code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

public class PassportRoutes {
    /** When set, the answer to a guest login that created its visitor asks the SDK for the guest prompt. */
    public static volatile boolean askNewVisitors;

    public static void register(HttpServer server) {
        // Guest login: reuses the visitor account it is sent ("account"), else creates one.
        server.createContext("/v2/login/guest", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                StandInServer.Account a = StandInServer.byAccount(form.get("account"));
                boolean created = a == null || a.type != 0;
                if (created) {
                    String digits = StandInServer.randomDigits(8);
                    a = StandInServer.createAccount(0, "guest_" + digits, "Guest" + digits);
                }
                StandInServer.answerLogin(ex, a, created && askNewVisitors ? ",\"visitor_prompt\":true" : "");
            }
        });
        // Auto login with the auth code in the "authcode" header: 401 for an unknown or revoked code.
        server.createContext("/v2/login/auth-code", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.form(ex);
                StandInServer.Account a = StandInServer.byAuthCode(StandInServer.header(ex, "authcode"));
                if (a == null) {
                    StandInServer.answer(ex, 401, "auth code invalid, please log in again", null);
                    return;
                }
                StandInServer.answerLogin(ex, a);
            }
        });
    }
}
