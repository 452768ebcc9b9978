/*
 * Singleton network model that sends order data and fetches mall data through the `netManager`
 * inherited from `BaseNetModel`. Both request methods start from `getBaseParams()`, turn the
 * result into a POST body with `getPostData`, and queue a `NetJsonRequest` against an endpoint
 * chosen by `getUrl` with a fixed number. Failures are only logged. `getServiceName` supplies the
 * name this class reports to its base class.
 */
package com.gardetor.loan.my;

import com.applog.logger.DebugLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetModel;
import com.quavafen.base.net.NetJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MallOrderService extends BaseNetModel {

    /**
     * Double-checked lazy creation: the inner null check stops two threads that both passed the
     * outer check from building two instances, and the `volatile` field makes the finished
     * instance visible to other threads.
     */
    public static MallOrderService getInstance() {
        if (null == instance) {
            synchronized (MineServiceCache.class) {
                if (null == instance) {
                    instance = new MallOrderService();
                }
            }
        }
        return instance;
    }

    private static volatile MallOrderService instance;

    public MallOrderService() {
        super();
    }

    /**
     * 提交订单数据
     *
     * @param orders 订单数据
     */
    public void submitOrders(String orders) {
        // With no network manager the orders are dropped, and nothing tells the caller.
        if (null == netManager) {
            return;
        }

        try {
            JSONObject reqObj = getBaseParams();
            // `orders` is stored as one string value, so any JSON inside it is sent as escaped
            // text, not as a nested object.
            reqObj.put("orders", orders);

            netManager.add(new NetJsonRequest(getUrl(4), getPostData(reqObj),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response is only logged; the caller never gets a result or a
                            // success signal.
                            DebugLog.logObject(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.logErrorMessage(error.getMessage());
                        }
                    }));
        } catch (JSONException e) {
            // A failed `put` is printed and no request is queued.
            e.printStackTrace();
        }
    }

    /**
     * 获取商城数据
     *
     * @param listener 获取结果回调
     */
    public void fetchMallData(Response.Listener<JSONObject> listener) {
        if (null == netManager) {
            // Returns without ever calling `listener`, so a caller waiting for it gets no answer.
            return;
        }

        JSONObject reqObj = getBaseParams();
        // Success goes straight to the caller's listener. Errors are only logged, so that listener
        // never hears about a failure.
        netManager.add(new NetJsonRequest(getUrl(8), getPostData(reqObj),
                listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.logErrorMessage(error.getMessage());
                    }
                }));
    }

    @Override
    protected String getServiceName() {
        return "loan_mall_service";
    }
}
