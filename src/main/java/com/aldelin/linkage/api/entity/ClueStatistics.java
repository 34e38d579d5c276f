/*
 * Serializable clue counters: total reported, reported today and finished, each a long.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 线索统计
 */
public class ClueStatistics implements Serializable {
    private static final long serialVersionUID = 1L;
    //累计爆料数
    public long brokeCount;
    //今日爆料数
    public long todayCount;
    //已办结数
    public long finishCount;
}
