package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK. It connects to no push service: pushes reach the app as the
 * broadcast the real service would deliver (see the messages issue).
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
