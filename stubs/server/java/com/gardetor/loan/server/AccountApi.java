package com.gardetor.loan.server;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the loan server stand-in (see LoanServer): the account service "loan_account".
 * 1 send verify code (the SMS/voice sending itself is a stand-in: the code is printed to System.out),
 * 2 login with phone + code, 3 update the user, 4 avatar upload (base64 image, served under /files/),
 * 5 logout; protocol and privacy pages. Users and sessions live in memory.
 */
public class AccountApi {

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    /** The last verify code sent to phone (what the user would read in the SMS). */
    public static String codeFor(String phone) {
        return codes.get(phone);
    }

    static void register(LoanServer s) {
        s.route("/loan_account/1", c -> {
            String phone = c.data.optString("phone");
            if (!phone.matches("1[3-9]\\d{9}")) {
                return new JSONObject().put("status", -1).put("msg", "bad phone");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[loan server] " + (c.data.optInt("type") == 3 ? "voice" : "SMS")
                    + " verify code for " + phone + ": " + code);
            return new JSONObject().put("status", 1);
        });
        s.route("/loan_account/2", c -> {
            String phone = c.data.optString("phone");
            String code = codes.get(phone);
            if (code == null || !code.equals(c.data.optString("code"))) {
                return new JSONObject().put("status", -1).put("msg", "wrong code");
            }
            codes.remove(phone);
            JSONObject user = users.get(phone);
            if (user == null) {
                user = new JSONObject().put("phone", phone);
                users.put(phone, user);
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, phone);
            // The page to open after login, when the server's config gives one.
            return new JSONObject().put("status", 1).put("user", user).put("token", token)
                    .put("redirect", s.seed.optString("login_redirect", null));
        });
        s.route("/loan_account/3", c -> {
            JSONObject user = user(c);
            if (user == null) {
                return notSignedIn();
            }
            user.put("nickname", c.data.getString("nickname"));
            return new JSONObject().put("status", 1).put("user", user);
        });
        s.route("/loan_account/4", c -> {
            JSONObject user = user(c);
            if (user == null) {
                return notSignedIn();
            }
            String name = "avatar_" + UUID.randomUUID() + ".jpg";
            Files.write(new File(s.filesDir, name).toPath(), Base64.getDecoder().decode(c.data.getString("image")));
            user.put("icon_url", "http://" + c.headers.getFirst("Host") + "/files/" + name);
            return new JSONObject().put("status", 1).put("user", user);
        });
        s.route("/loan_account/5", c -> {
            if (user(c) == null) {
                return notSignedIn();
            }
            sessions.remove(c.data.optString("token"));
            return new JSONObject().put("status", 1);
        });
        s.route("/loan_account/protocol", c -> page("用户协议", "使用本应用即表示您同意本协议。"));
        s.route("/loan_account/privacy", c -> page("隐私声明", "我们仅为登录和账户服务使用您的手机号。"));
    }

    private static JSONObject user(LoanServer.Call c) {
        String phone = sessions.get(c.data.optString("token"));
        return phone != null && phone.equals(c.data.optString("phone")) ? users.get(phone) : null;
    }

    private static JSONObject notSignedIn() throws Exception {
        return new JSONObject().put("status", -3).put("msg", "not signed in");
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
