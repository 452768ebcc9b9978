/*
 * Central request helper that holds the context and Volley queue from CoreKit. It builds each URL
 * from the server host, port, service name and function id, and wraps request data together with
 * the common phead. Subclasses supply the service name; the base returns null, which would appear
 * as "null" in the path. getPhead reads AccountManager and ChannelManager on every call, so
 * AccountManager.init must have run first.
 */
package com.quavafen.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.channel.ChannelManager;
import com.quavafen.config.AppConfig;
import com.quavafen.kit.core.CoreKit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the loan server's URLs and request bodies ({"phead": common params, "data": request}).
 */
public class NetManager {

    protected Context context;
    protected RequestQueue requestQueue;

    public NetManager() {
        context = CoreKit.getContext();
        requestQueue = CoreKit.getRequestQueue();
    }

    protected String getServiceName() {
        return null;
    }

    public String getUrl(int funcId) {
        return "http://" + AppConfig.SERVER_HOST + ":" + com.gardetor.loan.AppConfig.PORT + "/"
                + getServiceName() + "/" + funcId;
    }

    public JSONObject createBaseData() {
        return new JSONObject();
    }

    public JSONObject buildPostData(JSONObject data) {
        JSONObject post = new JSONObject();
        try {
            // phead is rebuilt for each body, so a sign-in or sign-out since the last request is
            // reflected.
            post.put("phead", getPhead());
            post.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post;
    }

    /**
     * Common params of every request: app version, channel, platform and the signed-in account.
     */
    public static JSONObject getPhead() {
        JSONObject phead = new JSONObject();
        try {
            phead.put("version", com.gardetor.loan.AppConfig.VERSION_CODE);
            phead.put("version_name", com.gardetor.loan.AppConfig.VERSION_NAME);
            phead.put("channel", ChannelManager.getInstance(CoreKit.getContext()).getChannel());
            phead.put("platform", AppConfig.PLAT_CODE);
            // getCurrentAccount is null when signed out, and JSONObject.put with a null value
            // removes the key, so phead then carries no account.
            phead.put("account", AccountManager.getInstance().getCurrentAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phead;
    }

    public void add(Request<?> request) {
        requestQueue.add(request);
    }
}
