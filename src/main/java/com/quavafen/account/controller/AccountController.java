/*
 * A singleton that sends the verify code and login requests and reports the outcomes as Messages
 * rather than callbacks. A screen registers a Handler on a channel, and post sends each result to
 * every handler on that channel. The what codes 11000 to 11006 are the protocol between this class
 * and those handlers. Handlers stay registered until unregisterHandler removes them from every
 * channel.
 */
package com.quavafen.account.controller;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.base.net.BaseNetModel;
import com.quavafen.base.net.NetJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Verify code and login requests. Results go to the handlers registered per channel: login on
 * channel 1, verify code on channel 2.
 */
public class AccountController extends BaseNetModel {

    /**
     * Function numbers passed to getUrl for the two requests.
     */
    static final int FUNC_SEND_CODE = 1;
    static final int FUNC_LOGIN = 2;
    private static final int CHANNEL_LOGIN = 1;
    private static final int CHANNEL_CODE = 2;

    private static AccountController instance;

    /**
     * Maps each channel to its handlers. A list is created on the first registration and is only
     * emptied afterwards, never removed.
     */
    private final SparseArray<ArrayList<Handler>> handlers = new SparseArray<ArrayList<Handler>>();

    public static synchronized AccountController getInstance() {
        if (instance == null) {
            instance = new AccountController();
        }
        return instance;
    }

    public void registerHandler(int channel, Handler handler) {
        ArrayList<Handler> list = handlers.get(channel);
        if (list == null) {
            list = new ArrayList<Handler>();
            handlers.put(channel, list);
        }
        // Registering the same handler twice on a channel is ignored, so it gets each message
        // once.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /** Removes the handler from every channel. */
    public void unregisterHandler(Handler handler) {
        for (int i = 0; i < handlers.size(); i++) {
            // remove on a list without the handler does nothing, so unregistering is harmless on
            // channels the handler never joined.
            handlers.valueAt(i).remove(handler);
        }
    }

    private void post(int channel, int what, int arg1, int arg2, Object obj) {
        ArrayList<Handler> list = handlers.get(channel);
        if (list != null) {
            // Loops over a copy, so changes to the registration list don't disturb the loop.
            for (Handler h : new ArrayList<Handler>(list)) {
                // Message.obtain reuses pooled messages. sendToTarget only queues the message on
                // each handler's own looper, so handlers run later, not inside post.
                Message.obtain(h, what, arg1, arg2, obj).sendToTarget();
            }
        }
    }

    /** type 1 SMS, 3 voice. Posts 11026 (arg1 server status, arg2 type, obj phone) or 11027. */
    public void sendVerifyCode(final String phone, final int type) {
        try {
            JSONObject data = getBaseParams();
            data.put("phone", phone);
            data.put("type", type);
            netManager.add(new NetJsonRequest(getUrl(FUNC_SEND_CODE), getPostData(data),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any HTTP reply counts as a send result here; judging the status is
                            // left to the handler.
                            post(CHANNEL_CODE, 11026, response.optInt("status"), type, phone);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // obj is the VolleyError, or below the JSONException; arg1 and arg2
                            // are 0.
                            post(CHANNEL_CODE, 11027, 0, 0, error);
                        }
                    }));
        } catch (JSONException e) {
            post(CHANNEL_CODE, 11027, 0, 0, e);
        }
    }

    /**
     * Posts 11000, then 11001 (arg1 0 with the redirect in obj, arg1 1 for a wrong code), 11005
     * with the server's message for another refusal, 11002 on a network error.
     */
    public void login(String phone, String code) {
        try {
            JSONObject data = getBaseParams();
            data.put("phone", phone);
            data.put("code", code);
            // Announces the start before queuing, so handlers can show progress while the request
            // runs.
            post(CHANNEL_LOGIN, 11000, 0, 0, null);
            netManager.add(new NetJsonRequest(getUrl(FUNC_LOGIN), getPostData(data),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int status = response.optInt("status");
                            // On status 1 the user is stored through AccountManager before the
                            // handlers hear of it, so they can read it at once.
                            if (status == 1) {
                                UserInfo user = UserInfo.fromJson(response.optJSONObject("user"));
                                // The token sits beside user in the reply, not inside it, so it
                                // overwrites whatever fromJson read.
                                user.setToken(response.optString("token"));
                                AccountManager.getInstance().setUser(user);
                                // obj is null when the reply has no redirect.
                                post(CHANNEL_LOGIN, 11001, 0, 0, response.optString("redirect", null));
                            } else if (status == -1) {
                                post(CHANNEL_LOGIN, 11001, 1, 0, null);
                            } else {
                                // Any other status, for example 0, carries the server's msg text,
                                // or null when there is none.
                                post(CHANNEL_LOGIN, 11005, 0, 0, response.optString("msg", null));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            post(CHANNEL_LOGIN, 11002, 0, 0, error);
                        }
                    }));
        } catch (JSONException e) {
            // A failure while building the parameters posts 11006 with the exception. 11000 has
            // not been sent in that case.
            post(CHANNEL_LOGIN, 11006, 0, 0, e);
        }
    }

    @Override
    protected String getServiceName() {
        // The same name the protocol and privacy urls are built on.
        return AccountConsts.SERVICE;
    }
}
