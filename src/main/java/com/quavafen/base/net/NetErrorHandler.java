/*
 * Turns a request failure into a short toast, preferring text from the caller over a message
 * derived from the error.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gardetor.loan.R;

/**
 * Shows a request error as a toast: the given text; else, for a VolleyError or null,
 * R.string.account_network_error; else the error as a string.
 */
public class NetErrorHandler {

    public static void handleError(Context context, Object error) {
        handleError(context, error, null);
    }

    public static void handleError(Context context, Object error, String text) {
        // Empty text counts like null here, so a blank server message falls back to the error.
        if (TextUtils.isEmpty(text)) {
            if (error instanceof VolleyError || error == null) {
                text = context.getString(R.string.account_network_error);
            } else {
                // Other objects show their toString; a JSONException, for instance, shows its
                // class name and message.
                text = String.valueOf(error);
            }
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
