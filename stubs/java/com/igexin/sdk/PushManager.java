package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK. It connects to no push service: a push reaches the app as the
 * broadcast com.igexin.sdk.action.PUSH_MESSAGE with the JSON payload in the String extra "payload",
 * which PushManager2 receives.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }
}
