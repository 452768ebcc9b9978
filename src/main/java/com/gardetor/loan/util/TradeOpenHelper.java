/*
 * Returns false, meaning Native, only when both conditions hold.
 */
package com.gardetor.loan.util;

import android.app.Activity;

import com.quavafen.common.fanli.impl.FanliServiceImpl;

/**
 * 百川详情页打开方式：返利开关打开且返利服务已启动时用 Native，否则用 H5。
 */
public class TradeOpenHelper {

    public static boolean shouldOpenH5(Activity activity) {
        // && short-circuits, so FanliServiceImpl isn't asked while the switch is off.
        return !(LoanPrefs.isFanliOpen(activity)
                && FanliServiceImpl.getInstance(activity).isStarted());
    }
}
