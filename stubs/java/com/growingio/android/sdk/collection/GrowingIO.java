package com.growingio.android.sdk.collection;

import android.app.Application;

/**
 * Stand-in for the GrowingIO analytics SDK entry point: keeps the configuration it was started with,
 * collects and sends nothing.
 */
public class GrowingIO {

    public static Configuration configuration;

    public static void startWithConfiguration(Application application, Configuration config) {
        configuration = config;
    }
}
