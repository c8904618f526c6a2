// Stands in for the passport service's email routes: address lookup, captcha by email (the code is
// kept here instead of being mailed), registration with that captcha, password set, password login,
// reset with captcha, and binding an email to the logged-in account.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EmailRoutes {

    /** Seconds the screen waits before it may ask for another captcha. */
    public static final int CAPTCHA_COUNTDOWN = 60;

    // "type:email" -> the captcha sent for it (type: register, reset, bind)
    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    // email -> the key a checked reset captcha gave
    private static final Map<String, String> RESET_KEYS = new HashMap<>();

    /** The last captcha "sent" to that address for that type (register, reset, bind); null if none. */
    public static synchronized String captchaFor(String type, String email) {
        return CAPTCHAS.get(type + ":" + email);
    }

    /** The account this address belongs to (registered by email or bound to it); null if none. */
    public static synchronized StandInServer.Account byEmail(String email) {
        for (StandInServer.Account a : StandInServer.accounts()) {
            if (email != null && email.equalsIgnoreCase(a.extra.get("email"))) {
                return a;
            }
        }
        return null;
    }

    public static synchronized void reset() {
        CAPTCHAS.clear();
        RESET_KEYS.clear();
    }

    private static synchronized boolean takeCaptcha(String type, String email, String captcha) {
        String key = type + ":" + email;
        if (captcha == null || !captcha.equals(CAPTCHAS.get(key))) {
            return false;
        }
        CAPTCHAS.remove(key);
        return true;
    }

    public static void register(HttpServer server) {
        server.createContext("/v2/email/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                StandInServer.answer(ex, 0, "ok", "{\"registered\":" + (byEmail(form.get("email")) != null) + "}");
            }
        });
        server.createContext("/v2/email/captcha", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String email = form.get("email");
                String type = form.get("type");
                boolean registered = byEmail(email) != null;
                if (email == null || email.isEmpty()) {
                    StandInServer.answer(ex, 1001, "email address missing", null);
                } else if ("reset".equals(type) && !registered) {
                    StandInServer.answer(ex, 1003, "this email is not registered", null);
                } else if (!"reset".equals(type) && registered) {
                    StandInServer.answer(ex, 1002, "this email is already registered", null);
                } else {
                    String code = StandInServer.randomDigits(6);
                    synchronized (EmailRoutes.class) {
                        CAPTCHAS.put(type + ":" + email, code);
                    }
                    System.out.println("[stand-in] email captcha (" + type + ") for " + email + ": " + code);
                    StandInServer.answer(ex, 0, "ok", "{\"countdown\":" + CAPTCHA_COUNTDOWN + "}");
                }
            }
        });
        // Registration with the captcha: a new email account (type 1), answered as a login.
        server.createContext("/v2/email/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String email = form.get("email");
                if (byEmail(email) != null) {
                    StandInServer.answer(ex, 1002, "this email is already registered", null);
                } else if (!takeCaptcha("register", email, form.get("captcha"))) {
                    StandInServer.answer(ex, 1006, "verification code incorrect", null);
                } else {
                    StandInServer.Account a = StandInServer.createAccount(1, email, email);
                    a.extra.put("email", email);
                    StandInServer.answerLogin(ex, a);
                }
            }
        });
        // Password of the account the auth code names (a new email account, or one just bound).
        server.createContext("/v2/email/set-password", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                StandInServer.Account a = StandInServer.byAuthCode(StandInServer.header(ex, "authcode"));
                if (a == null) {
                    StandInServer.answer(ex, 401, "auth code invalid, please log in again", null);
                    return;
                }
                synchronized (StandInServer.class) {
                    a.password = form.get("password");
                }
                StandInServer.answer(ex, 0, "ok", "{}");
            }
        });
        server.createContext("/v2/email/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                StandInServer.Account a = byEmail(form.get("email"));
                if (a == null || a.password == null || !a.password.equals(form.get("password"))) {
                    StandInServer.answer(ex, 1005, "wrong email or password", null);
                } else {
                    StandInServer.answerLogin(ex, a);
                }
            }
        });
        // Reset step 1: the captcha is exchanged for a key that allows the password change.
        server.createContext("/v2/email/reset-key", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String email = form.get("email");
                if (byEmail(email) == null) {
                    StandInServer.answer(ex, 1003, "this email is not registered", null);
                } else if (!takeCaptcha("reset", email, form.get("captcha"))) {
                    StandInServer.answer(ex, 1006, "verification code incorrect", null);
                } else {
                    String key = StandInServer.sign("reset|" + email + "|" + StandInServer.randomDigits(12));
                    synchronized (EmailRoutes.class) {
                        RESET_KEYS.put(email, key);
                    }
                    StandInServer.answer(ex, 0, "ok", "{\"key\":" + StandInServer.quote(key) + "}");
                }
            }
        });
        // Reset step 2: the new password with that key; answered as a login.
        server.createContext("/v2/email/reset-password", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String email = form.get("email");
                StandInServer.Account a = byEmail(email);
                boolean keyOk;
                synchronized (EmailRoutes.class) {
                    String key = RESET_KEYS.get(email);
                    keyOk = key != null && key.equals(form.get("key"));
                    if (keyOk) {
                        RESET_KEYS.remove(email);
                    }
                }
                if (a == null || !keyOk) {
                    StandInServer.answer(ex, 1007, "reset request expired, please get a new code", null);
                } else {
                    synchronized (StandInServer.class) {
                        a.password = form.get("password");
                    }
                    StandInServer.answerLogin(ex, a);
                }
            }
        });
        // Binds the email to the account the auth code names: it becomes an email account (type 1).
        // The auth code stays valid and is sent back in the header.
        server.createContext("/v2/email/bind", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String email = form.get("email");
                StandInServer.Account a = StandInServer.byAuthCode(StandInServer.header(ex, "authcode"));
                if (a == null) {
                    StandInServer.answer(ex, 401, "auth code invalid, please log in again", null);
                } else if (byEmail(email) != null) {
                    StandInServer.answer(ex, 1002, "this email is already registered", null);
                } else if (!takeCaptcha("bind", email, form.get("captcha"))) {
                    StandInServer.answer(ex, 1006, "verification code incorrect", null);
                } else {
                    String data;
                    synchronized (StandInServer.class) {
                        a.type = 1;
                        a.viewName = email;
                        a.extra.put("email", email);
                        data = "{\"account\":{\"uid\":" + StandInServer.quote(a.uid) + ",\"view_name\":" + StandInServer.quote(a.viewName)
                                + ",\"type\":" + a.type + ",\"account\":" + StandInServer.quote(a.account) + "}}";
                    }
                    ex.getResponseHeaders().set("authcode", a.authCode);
                    StandInServer.answer(ex, 0, "ok", data);
                }
            }
        });
    }
}
