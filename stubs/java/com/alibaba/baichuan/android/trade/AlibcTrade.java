package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan trade page (Taobao detail and payment). No payment can happen
 * here: show() answers onFailure (unpaid), unless a test called payNextShow, in which case the
 * next show() answers onTradeSuccess with those order ids as paid.
 */
public class AlibcTrade {

    public static final int CODE_NOT_PAID = 1;

    private static List<String> nextPaidOrders;

    /** Test hook: the next show() is paid with these order ids (one show only). */
    public static void payNextShow(List<String> orderIds) {
        nextPaidOrders = orderIds;
    }

    /**
     * Ignores every argument but the callback and opens no page; the real SDK shows the Taobao
     * page and calls back after the user finishes.
     */
    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        List<String> paid = nextPaidOrders;
        nextPaidOrders = null;
        if (paid == null) {
            callback.onFailure(CODE_NOT_PAID, "not paid");
            return;
        }
        AlibcTradeResult result = new AlibcTradeResult();
        result.payResult = new AlibcTradeResult.PayResult();
        result.payResult.paySuccessOrders = paid;
        callback.onTradeSuccess(result);
    }
}
