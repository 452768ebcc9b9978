package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK: keeps the start setting (app key, channel); page
 * resume/pause events go nowhere.
 */
public class MobclickAgent {

    public static UMAnalyticsConfig config;

    /** Umeng's start configuration. */
    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig setting) {
        config = setting;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
