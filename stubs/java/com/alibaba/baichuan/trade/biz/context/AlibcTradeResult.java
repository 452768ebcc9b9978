package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's trade result.
 */
public class AlibcTradeResult {

    public PayResult payResult;

    /** The payment part: ids of the paid orders. */
    public static class PayResult {
        public List<String> paySuccessOrders;
    }
}
