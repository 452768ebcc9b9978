/*
 * Volley JSON request sent as GET, carrying its payload in the URL instead of a body.
 */
package com.quavafen.base.net;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * GETs the URL with the request JSON in the "data" query parameter and parses a JSON reply.
 */
public class HttpGetDataRequest extends JsonObjectRequest {

    public HttpGetDataRequest(String url, JSONObject data, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // String.valueOf turns a null data into the text "null"; appendQueryParameter
        // percent-encodes the JSON, and the null body makes Volley send none.
        super(Method.GET, Uri.parse(url).buildUpon().appendQueryParameter("data", String.valueOf(data))
                .build().toString(), null, listener, errorListener);
    }
}
