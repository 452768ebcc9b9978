/*
 * Keeps the signed-in user as a process-wide singleton. It is read back from the "account"
 * preferences when init runs, and save rewrites it whenever login, logout or a profile reply
 * changes it. init(Context) must run before getInstance, and the base class needs a context, or
 * netManager won't exist. logout, updateUserInfo and uploadUserIcon each start from getBaseParams.
 * request then adds the user's phone and token, wraps and queues the body, and the reply decides
 * which user is kept and which code every registered Handler receives.
 */
package com.quavafen.account.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.controller.AccountConsts;
import com.quavafen.base.net.BaseNetModel;
import com.quavafen.base.net.NetJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Owns the signed-in user (kept in SharedPreferences across restarts) and its profile requests.
 * Posts to its listeners: 11001 and 11016 after login, 11010/11011 logout ok/fail, 11012/11015
 * update ok/fail, 11014 avatar ok, 11013 network error (the error in obj).
 */
public class AccountManager extends BaseNetModel {

    /**
     * Function ids used as the last path segment by getUrl; each picks one server call of this
     * service.
     */
    private static final int FUNC_UPDATE = 3;
    private static final int FUNC_AVATAR = 4;
    private static final int FUNC_LOGOUT = 5;
    /**
     * Preference key holding the user as JSON text; no value under it means nobody is signed in.
     */
    private static final String KEY_USER = "user";

    /**
     * Set only by init; getInstance returns null before that, and each init replaces the previous
     * instance.
     */
    private static AccountManager instance;

    private final SharedPreferences prefs;
    private final ArrayList<Handler> listeners = new ArrayList<Handler>();
    private UserInfo user;

    private AccountManager(Context context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_USER, null);
        if (stored != null) {
            // A stored string that fails to parse is only logged, so user stays null as if signed
            // out.
            try {
                user = UserInfo.fromJson(new JSONObject(stored));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(Context context) {
        instance = new AccountManager(context);
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** The signed-in phone, or null. */
    public String getCurrentAccount() {
        return user == null ? null : user.getPhone();
    }

    public UserInfo getUserInfo() {
        return user;
    }

    public void addListener(Handler handler) {
        // Duplicates are ignored, so a handler gets one message per post even if added twice.
        if (!listeners.contains(handler)) {
            listeners.add(handler);
        }
    }

    public void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    private void post(int what, Object obj) {
        // Iterates a copy so handlers added or removed while posting don't disturb the loop;
        // obtainMessage gives each handler its own message.
        for (Handler h : new ArrayList<Handler>(listeners)) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Called by AccountController after a successful login. */
    public void setUser(UserInfo newUser) {
        // Saves before posting, so a listener reading getUserInfo already sees the new user.
        save(newUser);
        post(11001, null);
        post(11016, null);
    }

    private void save(UserInfo newUser) {
        user = newUser;
        try {
            // On Android, putting null for a key removes it, so a later start comes up signed out;
            // if toJson throws, the in-memory user is already replaced but the stored copy keeps
            // the old one.
            prefs.edit().putString(KEY_USER, newUser == null ? null : newUser.toJson().toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends a request for the signed-in user; the reply's user (token kept) replaces it. */
    private void request(int func, JSONObject data, final int okWhat, final int failWhat) throws JSONException {
        // Requires a signed-in user; phone and token are added to the caller's data before
        // getPostData wraps it.
        data.put("phone", user.getPhone());
        data.put("token", user.getToken());
        netManager.add(new NetJsonRequest(getUrl(func), getPostData(data),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any status other than 1 is a refusal; the server's msg, or null when
                        // absent, goes out with the fail code.
                        if (response.optInt("status") != 1) {
                            post(failWhat, response.optString("msg", null));
                        } else if (okWhat == 11010) {
                            save(null);
                            post(okWhat, null);
                        } else {
                            UserInfo updated = UserInfo.fromJson(response.optJSONObject("user"));
                            // The current token is copied onto the replied user before saving, so
                            // later requests still send it.
                            updated.setToken(user.getToken());
                            save(updated);
                            post(okWhat, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure on logout posts the logout fail code; for update and
                        // avatar it posts 11013 with the VolleyError.
                        post(okWhat == 11010 ? failWhat : 11013, error);
                    }
                }));
    }

    public void logout() {
        try {
            request(FUNC_LOGOUT, getBaseParams(), 11010, 11011);
        } catch (JSONException e) {
            post(11011, e);
        }
    }

    public void updateUserInfo(UserInfo info) {
        try {
            JSONObject data = getBaseParams();
            data.put("nickname", info.getNickName());
            request(FUNC_UPDATE, data, 11012, 11015);
        } catch (JSONException e) {
            // A JSON failure while building the body posts 11013 with the exception, not the
            // update fail code.
            post(11013, e);
        }
    }

    /** Uploads the image file as base64; a file that can't be read posts 11013. */
    public void uploadUserIcon(String path) {
        File file = new File(path);
        // The buffer is sized from the file length; a missing file has length 0, and the
        // FileInputStream constructor then throws into the IOException branch.
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0, n;
                // read may return fewer bytes than asked: for a 10000-byte file it might fill
                // 4096, then 4096, then 1808, stopping when off reaches the length or the stream
                // ends.
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            JSONObject data = getBaseParams();
            data.put("name", file.getName());
            // NO_WRAP keeps the base64 text free of line breaks inside the JSON string.
            data.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
            request(FUNC_AVATAR, data, 11014, 11015);
        } catch (IOException e) {
            post(11013, e);
        } catch (JSONException e) {
            post(11013, e);
        }
    }

    @Override
    protected String getServiceName() {
        return AccountConsts.SERVICE;
    }
}
