/*
 * Base for server clients. It creates a NetManager that asks the subclass for its service name and
 * offers helpers that build URLs and bodies through that manager.
 */
package com.quavafen.base.net;

import android.content.Context;

import com.quavafen.kit.core.CoreKit;

import org.json.JSONObject;

/**
 * A client of one loan server service, on NetManager. netManager stays null before CoreKit.init.
 */
public abstract class BaseNetModel {

    protected Context context;
    protected NetManager netManager;

    public BaseNetModel() {
        context = CoreKit.getContext();
        // getBaseParams, getUrl and getPostData all go through netManager, so they only work when
        // a context existed at construction.
        if (context != null) {
            netManager = new NetManager() {
                @Override
                protected String getServiceName() {
                    // Resolved on each getUrl call, so the subclass override is consulted after
                    // construction, not during it.
                    return BaseNetModel.this.getServiceName();
                }
            };
        }
    }

    protected JSONObject getBaseParams() {
        return netManager.createBaseData();
    }

    protected String getUrl(int funcId) {
        return netManager.getUrl(funcId);
    }

    protected JSONObject getPostData(JSONObject data) {
        return netManager.buildPostData(data);
    }

    protected abstract String getServiceName();
}
