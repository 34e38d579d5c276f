/*
 * Pairs a lottery record with its goods detail image URL.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 抽奖记录与商品对象
 */
public class LotteryRecordVo implements Serializable {
    private static final long serialVersionUID = 1L;

    //商品详情页面图
    public String androidImgUrl;
    //抽奖记录
    public LotteryRecord lotteryRecord;
}
