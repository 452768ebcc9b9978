package com.alibaba.baichuan.trade.biz.core.taoke;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's taoke (affiliate) parameters.
 */
public class AlibcTaokeParams {

    public String pid, unionId, subPid;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setSubPid(String subPid) {
        this.subPid = subPid;
    }
}
