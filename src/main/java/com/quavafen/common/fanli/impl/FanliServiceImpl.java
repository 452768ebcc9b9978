/*
 * Holds a per-application flag that startGaoyongService sets.
 */
package com.quavafen.common.fanli.impl;

import android.content.Context;

/**
 * The rebate (gaoyong) service switch: started once the main screen is up.
 */
public class FanliServiceImpl {

    private static FanliServiceImpl instance;

    private final Context context;
    private boolean started;

    private FanliServiceImpl(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized FanliServiceImpl getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity; a different application context replaces the
        // instance, and the started flag resets to false.
        if (instance == null || instance.context != app) {
            instance = new FanliServiceImpl(app);
        }
        return instance;
    }

    public void startGaoyongService() {
        // Only sets the flag that isStarted reports.
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
