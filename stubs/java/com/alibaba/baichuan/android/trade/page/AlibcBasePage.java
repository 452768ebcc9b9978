package com.alibaba.baichuan.android.trade.page;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's page base type.
 */
public abstract class AlibcBasePage {
}
