/*
 * A singleton network helper that fires one-off requests at given URLs and only logs what comes
 * back. reportUrl sends a JSON request whose body comes from the inherited getParamJsonObject and
 * wrapParams. requestUrl sends a plain string request with no body. Both put the request on the
 * inherited requestQueue with the same retry policy. The list variants feed each URL through the
 * single-URL methods in turn.
 */
package com.quavafen.jump;

import com.util.log.Logger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.NetJsonRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallbackReporter extends BaseNetController {

	private static CallbackReporter instance = null;

	private CallbackReporter() {
		super();
	}

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists, and
	 * the inner test stops two threads that both saw null from each building one.
	 */
	public static CallbackReporter getInstance() {
		if (instance == null) {
			synchronized (CallbackReporter.class) {
				if (instance == null) {
					instance = new CallbackReporter();
				}
			}
		}
		return instance;
	}

	@Override
	protected String getUrlPrefix() {
		// No prefix is supplied; reportUrl and requestUrl use the full URL they receive.
		return null;
	}
	
	public void reportUrl(String url){
		Logger.debug(url);
		
		try {
			JSONObject jsonObject = getParamJsonObject();
			NetJsonRequest request= new NetJsonRequest(url,wrapParams(jsonObject),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Logger.debug(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.debug(error);
						}
					});
			// 30000 ms timeout with 2 retries, so up to three attempts; the backoff multiplier is
			// 0, so every retry keeps the same 30 s timeout.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 2, 0.0f));
			requestQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void reportUrls(ArrayList<String> url){
		// A null list is ignored; each URL catches its own failures, so one bad URL does not stop
		// the rest.
		if(url==null)return;
		for (String string : url) {
			reportUrl(string);
		}
	}
	
	public void requestUrl(String url){
		Logger.debug(url);
		
		try {
			// This constructor takes no method argument and issues a GET with no body.
			StringRequest request= new StringRequest(url,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.debug(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.debug(error);
						}
					});
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 2, 0.0f));
			requestQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestUrls(ArrayList<String> url){
		if(url==null)return;
		for (String string : url) {
			requestUrl(string);
		}
	}
}
