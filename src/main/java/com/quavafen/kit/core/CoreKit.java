/*
 * Static holder shared across the app. init must run first: until a context is stored, getContext
 * returns null and so does getRequestQueue.
 */
package com.quavafen.kit.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Keeps the application context and the one request queue the network classes share.
 */
public class CoreKit {

    private static Context context;
    private static RequestQueue requestQueue;

    public static void init(Context app) {
        context = app.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized RequestQueue getRequestQueue() {
        // Created lazily once under the class lock, so concurrent callers all get the same queue.
        if (requestQueue == null && context != null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
