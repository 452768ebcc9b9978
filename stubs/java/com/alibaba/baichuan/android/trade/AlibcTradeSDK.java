package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's setup: there is nothing to connect to, so init
 * succeeds at once; keeps the taoke params and the forced-H5 switch the app sets.
 */
public class AlibcTradeSDK {

    public static AlibcTaokeParams taokeParams;
    public static boolean forceH5;

    /**
     * Never reads the application, which the real SDK initialises with asynchronously.
     */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        callback.onSuccess();
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
        taokeParams = params;
    }

    public static void setForceH5(boolean force) {
        forceH5 = force;
    }
}
