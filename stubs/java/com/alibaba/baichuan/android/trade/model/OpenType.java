package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's page open type.
 */
public enum OpenType {
    H5, Native
}
