/*
 * A singleton network model. loadTabs adds type 1 to BaseNetModel's base parameters, queues one
 * Volley JSON request, and parses the reply's "list" array into ServiceItemInfo items. Each item's
 * badge is pushed into BadgeManager before the callback fires, so whoever builds the tabs in
 * onSuccess already finds the badges set. Failures of any kind come back as plain text through
 * onFailure.
 */
package com.gardetor.loan;

import com.applog.logger.DebugLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetModel;
import com.quavafen.base.net.NetJsonRequest;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.parser.ServiceItemParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面 tab 数据：从服务端获取类型 1 的服务列表，并把各项的角标交给 BadgeManager。
 */
public class MainTabManager extends BaseNetModel {

    private static MainTabManager instance;

    private MainTabManager() {
        super();
    }

    /**
     * Double-checked lazy creation: once the instance exists, the outer test skips the lock.
     */
    public static MainTabManager getInstance() {
        if (null == instance) {
            synchronized (MainTabManager.class) {
                if (null == instance) {
                    instance = new MainTabManager();
                }
            }
        }
        return instance;
    }

    public void loadTabs(final TabCallback callback) {
        // netManager comes from BaseNetModel. When it is absent, the caller is told at once
        // instead of a request being queued.
        if (null == netManager) {
            callback.onFailure("no network");
            return;
        }
        try {
            JSONObject reqObj = getBaseParams();
            // Selects the type 1 service list on top of the shared base parameters.
            reqObj.put("type", 1);

            netManager.add(new NetJsonRequest(getUrl(11), getPostData(reqObj),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DebugLog.logMessage(response.toString());
                            ArrayList<ServiceItemInfo> items = ServiceItemParser.parseList(
                                    response.optJSONArray("list"));
                            // Badges are stored under MAIN_TAB and keyed by each item's action and
                            // value. Tabs that come back without a badge still get a setBadge call
                            // with whatever getBadge returns.
                            for (ServiceItemInfo item : items) {
                                BadgeManager.getInstance().setBadge(BadgeManager.BadgeType.MAIN_TAB,
                                        item.getAction(), item.getValue(), item.getBadge());
                            }
                            callback.onSuccess(items);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.logError(error);
                            callback.onFailure(error.toString());
                        }
                    }));
        } catch (JSONException e) {
            // put can throw JSONException; it is reported through the same failure callback as
            // network errors.
            callback.onFailure(e.toString());
        }
    }

    @Override
    protected String getServiceName() {
        return "loan_service";
    }

    /**
     * onFailure receives "no network", the VolleyError's toString or the JSONException's toString.
     */
    public interface TabCallback {

        public void onSuccess(ArrayList<ServiceItemInfo> infos);

        public void onFailure(String error);
    }
}
