/*
 * Volley POST request with a JSON body and JSON reply, using the app timeout and a single attempt.
 */
package com.quavafen.base.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gardetor.loan.AppConfig;

import org.json.JSONObject;

/**
 * POSTs a JSON body and parses a JSON reply.
 */
public class NetJsonRequest extends JsonObjectRequest {

    public NetJsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
        // Zero retries means one attempt; the backoff multiplier only matters between retries, so
        // it has no effect here.
        setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MILLIS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
