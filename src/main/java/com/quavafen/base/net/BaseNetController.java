/*
 * Base for callers that post to full URLs. It builds a NetManager whose service name is the
 * subclass's URL prefix and exposes that manager's queue and body builders.
 */
package com.quavafen.base.net;

import com.android.volley.RequestQueue;

import org.json.JSONObject;

/**
 * A caller of full URLs (e.g. callback reports), on NetManager.
 */
public abstract class BaseNetController {

    protected RequestQueue requestQueue;
    private NetManager netManager;

    protected BaseNetController() {
        netManager = new NetManager() {
            @Override
            protected String getServiceName() {
                return getUrlPrefix();
            }
        };
        // The same queue NetManager took from CoreKit, so subclasses add requests straight to it.
        requestQueue = netManager.requestQueue;
    }

    protected abstract String getUrlPrefix();

    protected JSONObject getParamJsonObject() {
        return netManager.createBaseData();
    }

    /**
     * Puts params under "data" next to a freshly built phead of common fields.
     */
    protected JSONObject wrapParams(JSONObject params) {
        return netManager.buildPostData(params);
    }
}
