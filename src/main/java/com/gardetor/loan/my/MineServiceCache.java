/*
 * Singleton network model that fetches the service list for the "mine" screen, keeps the raw JSON
 * response in `SharedPreferences`, and reports item clicks. Each network response passes through
 * `handleServiceResponse`, which parses the `list` array, stores the whole response and passes the
 * parsed list to the callback. `loadCachedServices` replays the stored JSON through the same
 * method with `fromCache` true, so a replay is never written back. The cache key depends on
 * whether the app points at the test server. The constructor opens the preferences with the
 * `context` field inherited from `BaseNetModel`.
 */
package com.gardetor.loan.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.applog.logger.DebugLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetModel;
import com.quavafen.base.net.NetJsonRequest;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.parser.ServiceItemParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面上服务数据缓存类。
 */
public class MineServiceCache extends BaseNetModel {
    private final static String PREF_NAME = "mine";
    private final static String KEY_CACHE = "cache";
    /**
     * A separate key keeps test-server data from overwriting the normal cache, and the other way
     * round.
     */
    private final static String KEY_CACHE_TEST = "cache_test";

    private SharedPreferences preferences;

    private MineServiceCache() {
        super();
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static MineServiceCache instance;

    public static MineServiceCache getInstance() {
        if (null == instance) {
            synchronized (MineServiceCache.class) {
                if (null == instance) {
                    instance = new MineServiceCache();
                }
            }
        }
        return instance;
    }

    /**
     * 网络请求服务列表数据。
     *
     * @param callback 请求结果回调。
     */
    public void requestServiceList(@NonNull final ServiceCallback callback) {
        // Returns without calling `callback`, so the caller gets neither success nor error.
        if (null == netManager) {
            return;
        }

        try {
            JSONObject reqObj = getBaseParams();
            // The request always asks for `type` 3.
            reqObj.put("type", 3);

            netManager.add(new NetJsonRequest(getUrl(11), getPostData(reqObj),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DebugLog.logMessage(response.toString());
                            // `fromCache` false means the response is written to the cache.
                            handleServiceResponse(response, false, callback);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.logError(error);
                            // The `VolleyError` text becomes the error message. The cache is not
                            // touched, so a later `loadCachedServices` still returns the last good
                            // response.
                            callback.onError(error.toString());
                        }
                    }));
        } catch (JSONException e) {
            // A failed `put` is printed and the callback is never called.
            e.printStackTrace();
        }
    }

    /**
     * 统计item点击。
     *
     * @param info     item信息
     * @param position 点击位置
     */
    public void reportServiceClick(ServiceItemInfo info, int position) {
        if (null == netManager) {
            return;
        }

        try {
            JSONObject reqObj = getBaseParams();
            // Every click report has the same fixed page, log type and module. Only the position
            // and the item name change, and the reply is only logged.
            reqObj.put("page", "main");
            reqObj.put("position", position);
            reqObj.put("log_type", "click");
            reqObj.put("ck_module", "maintab");
            reqObj.put("functionid", info.getName());

            netManager.add(new NetJsonRequest(getUrl(1000), getPostData(reqObj),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DebugLog.logMessage(response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.logError(error);
                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理服务请求的返回数据，缓存服务数据。
     *
     * @param data          返回的服务数据， json格式
     * @param fromCache     标识，true表示来自缓存，false表示来自网络
     * @param serviceCb    请求结果回调
     */
    private void handleServiceResponse(@NonNull JSONObject data, boolean fromCache, ServiceCallback serviceCb) {
        // The list is parsed from `list`, but the whole response is cached, so a replay parses it
        // again the same way.
        ArrayList<ServiceItemInfo> serviceList = ServiceItemParser.parseList(data.optJSONArray("list"));
        if (!fromCache) {
            // `apply` writes in the background. Each network response replaces the previous one
            // under the current key.
            preferences.edit().putString(getCacheKey(), data.toString()).apply();
        }
        if (serviceCb != null) {
            serviceCb.onSuccess(serviceList);
        }
    }

    @NonNull
    private String getCacheKey() {
        // The key is evaluated on every read and write, so a switch of server also switches which
        // cache is used.
        return com.quavafen.config.AppConfig.isTestServer() ? KEY_CACHE_TEST : KEY_CACHE;
    }

    /**
     * 从缓存加载服务数据。
     *
     * @param callback 获取数据结果回调
     */
    public void loadCachedServices(@NonNull ServiceCallback callback) {
        // An empty default means a missing key is treated like an empty cache.
        String json = preferences.getString(getCacheKey(), "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject data = new JSONObject(json);
                handleServiceResponse(data, true, callback);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable stored JSON reports the exception text and leaves the bad entry in
                // place.
                callback.onError(e.toString());
            }
        } else {
            // The literal text "null" is the error message when nothing is cached.
            callback.onError("null");
        }
    }

    @Override
    protected String getServiceName() {
        return "loan_service";
    }

    /**
     * Serves both fresh and cached results: `onSuccess` receives the parsed list, and `onError`
     * receives a text message.
     */
    public interface ServiceCallback {

        public void onSuccess(ArrayList<ServiceItemInfo> services);

        public void onError(String message);
    }
}
