// Stands in for the passport service's login routes without the SDK's screens: password login,
// SMS code (kept here per mobile instead of being texted), mobile login/register with that code,
// one-key login and the channel-account login. Three failed logins for the same account ask for an
// image captcha (code 4001): the next login must carry that captcha's id and text.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginRoutes {

    /** Envelope code asking for an image captcha (ZTHttpService.CODE_VERIFICATION). */
    public static final int CODE_VERIFICATION = 4001;
    private static final int MAX_FAILURES = 3;

    // mobile -> the SMS code sent to it
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    // captcha id -> its text
    private static final Map<String, String> IMAGE_CAPTCHAS = new HashMap<>();
    // account key -> failed logins since the last success
    private static final Map<String, Integer> FAILURES = new HashMap<>();

    /** The last SMS code sent to that mobile; null if none is pending. */
    public static synchronized String smsCodeFor(String mobile) {
        return SMS_CODES.get(mobile);
    }

    public static synchronized void reset() {
        SMS_CODES.clear();
        IMAGE_CAPTCHAS.clear();
        FAILURES.clear();
    }

    private static synchronized boolean takeSmsCode(String mobile, String code) {
        if (code == null || !code.equals(SMS_CODES.get(mobile))) {
            return false;
        }
        SMS_CODES.remove(mobile);
        return true;
    }

    /**
     * After MAX_FAILURES failures for key, a login needs a right image captcha: answers 4001 with a
     * new captcha id and returns true when the request carries none (or a wrong one).
     */
    private static boolean askCaptcha(HttpExchange ex, String key, Map<String, String> form) throws IOException {
        String captchaId;
        synchronized (LoginRoutes.class) {
            Integer failures = FAILURES.get(key);
            if (failures == null || failures < MAX_FAILURES) {
                return false;
            }
            String text = IMAGE_CAPTCHAS.remove(String.valueOf(form.get("captcha[id]")));
            if (text != null && text.equalsIgnoreCase(form.get("captcha[input]"))) {
                return false;
            }
            captchaId = "cap" + StandInServer.randomDigits(10);
            IMAGE_CAPTCHAS.put(captchaId, StandInServer.randomDigits(4));
        }
        StandInServer.answer(ex, CODE_VERIFICATION, "please enter the image captcha", "{\"captcha_id\":" + StandInServer.quote(captchaId) + "}");
        return true;
    }

    private static synchronized void failed(String key) {
        Integer failures = FAILURES.get(key);
        FAILURES.put(key, failures == null ? 1 : failures + 1);
    }

    private static synchronized void succeeded(String key) {
        FAILURES.remove(key);
    }

    private static StandInServer.Account byAccountOrAddress(String name) {
        StandInServer.Account a = StandInServer.byAccount(name);
        if (a == null) {
            a = EmailRoutes.byEmail(name);
        }
        return a != null ? a : byExtra("mobile", name);
    }

    private static StandInServer.Account byExtra(String key, String value) {
        for (StandInServer.Account a : StandInServer.accounts()) {
            if (value != null && value.equals(a.extra.get(key))) {
                return a;
            }
        }
        return null;
    }

    private static String masked(String mobile) {
        return mobile.length() >= 7 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
    }

    public static void register(HttpServer server) {
        // Password login by account name, email or mobile.
        server.createContext("/v2/login/password", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String key = "password:" + form.get("account");
                if (askCaptcha(ex, key, form)) {
                    return;
                }
                StandInServer.Account a = byAccountOrAddress(form.get("account"));
                if (a == null || a.password == null || !a.password.equals(form.get("password"))) {
                    failed(key);
                    StandInServer.answer(ex, 1005, "wrong account or password", null);
                    return;
                }
                succeeded(key);
                StandInServer.answerLogin(ex, a);
            }
        });
        // SMS code: a new 6-digit code for the mobile, remembered until it is used.
        server.createContext("/v2/sms/captcha", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String mobile = form.get("mobile");
                if (mobile == null || !mobile.matches("\\d{5,15}")) {
                    StandInServer.answer(ex, 1007, "mobile number invalid", null);
                    return;
                }
                synchronized (LoginRoutes.class) {
                    SMS_CODES.put(mobile, StandInServer.randomDigits(6));
                }
                StandInServer.answer(ex, 0, "ok", "{\"mobile\":" + StandInServer.quote(masked(mobile)) + ",\"type\":"
                        + StandInServer.quote(form.get("type")) + ",\"nationcode\":" + StandInServer.quote(form.get("nationcode")) + "}");
            }
        });
        // Mobile login with the SMS code: the mobile's account (type 2), created on its first login.
        server.createContext("/v2/login/mobile", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String mobile = form.get("mobile");
                if (!takeSmsCode(mobile, form.get("captcha"))) {
                    StandInServer.answer(ex, 1006, "verification code incorrect", null);
                    return;
                }
                StandInServer.Account a;
                synchronized (StandInServer.class) {
                    a = byExtra("mobile", mobile);
                    if (a == null) {
                        a = StandInServer.createAccount(2, mobile, masked(mobile));
                        a.extra.put("mobile", mobile);
                    }
                }
                StandInServer.answerLogin(ex, a);
            }
        });
        // One-key login: the carrier's token, access token and openid; the openid's account.
        server.createContext("/v2/login/one-key", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String openid = form.get("openid");
                String key = "onekey:" + openid;
                if (askCaptcha(ex, key, form)) {
                    return;
                }
                if (isEmpty(openid) || isEmpty(form.get("token")) || isEmpty(form.get("access_token"))) {
                    failed(key);
                    StandInServer.answer(ex, 1008, "one-key login token invalid", null);
                    return;
                }
                succeeded(key);
                StandInServer.Account a;
                synchronized (StandInServer.class) {
                    a = byExtra("onekey_openid", openid);
                    if (a == null) {
                        String digits = StandInServer.randomDigits(8);
                        a = StandInServer.createAccount(2, "onekey_" + digits, "Mobile" + digits);
                        a.extra.put("onekey_openid", openid);
                    }
                }
                StandInServer.answerLogin(ex, a);
            }
        });
        // Channel login: the channel account (channel_id + uid) becomes an SDK account. The answer's
        // data carries the conversion's own code: 0 with entity, token and sign; 1009 without a uid.
        server.createContext("/v2/login/channel", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = StandInServer.form(ex);
                String uid = form.get("uid");
                if (isEmpty(uid)) {
                    StandInServer.answer(ex, 0, "ok", "{\"code\":1009,\"msg\":\"channel account missing\"}");
                    return;
                }
                String channelKey = form.get("channel_id") + ":" + uid;
                String data;
                synchronized (StandInServer.class) {
                    StandInServer.Account a = byExtra("channel_key", channelKey);
                    if (a == null) {
                        String account = isEmpty(form.get("account")) ? "channel_" + uid : form.get("account");
                        a = StandInServer.createAccount(-1, account, account);
                        a.extra.put("channel_key", channelKey);
                    }
                    a.token = UUID.randomUUID().toString().replace("-", "");
                    data = "{\"code\":0,\"msg\":\"ok\",\"entity\":{\"openid\":" + StandInServer.quote(a.openid) + ",\"account\":"
                            + StandInServer.quote(a.account) + ",\"uid\":" + StandInServer.quote(a.uid) + ",\"channel_id\":"
                            + StandInServer.quote(form.get("channel_id")) + "},\"token\":" + StandInServer.quote(a.token) + ",\"sign\":"
                            + StandInServer.quote(StandInServer.sign(a.openid + "|" + a.token + "|" + form.get("game_id"))) + "}";
                }
                StandInServer.answer(ex, 0, "ok", data);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
