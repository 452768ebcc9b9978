package com.quavafen.stat;

import android.content.Context;

import com.gardetor.loan.AppConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng analytics settings: the app key and channel from AppConfig.
 */
public class StatConfig {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static MobclickAgent.UMAnalyticsConfig getAnalyticsSetting() {
        return new MobclickAgent.UMAnalyticsConfig(context, AppConfig.UMENG_APP_KEY, AppConfig.CHANNEL);
    }
}
