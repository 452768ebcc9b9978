package com.util.log;

import android.util.Log;

/**
 * App logger over android.util.Log: info and debug only in debug mode, errors always.
 */
public class Logger {

    private static boolean debug;
    private static String tag = "Logger";

    public static void init(boolean isDebug, String logTag) {
        debug = isDebug;
        tag = logTag;
    }

    public static void info(Object msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(Object msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
