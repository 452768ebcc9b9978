/*
 * Every method writes under the single tag DebugLog. logObject goes through logMessage, so it
 * obeys the same switch, while both error methods go straight to Log.e.
 */
package com.applog.logger;

import android.util.Log;

import com.gardetor.loan.AppConfig;

/**
 * Network debug log over android.util.Log: messages only when AppConfig.LOG_ENABLED, errors always.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void logMessage(String msg) {
        if (AppConfig.LOG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    public static void logObject(Object obj) {
        logMessage(String.valueOf(obj));
    }

    public static void logError(Object error) {
        // String.valueOf turns a null error or message into the text "null", so nothing null
        // reaches Log.e.
        Log.e(TAG, String.valueOf(error));
    }

    public static void logErrorMessage(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
