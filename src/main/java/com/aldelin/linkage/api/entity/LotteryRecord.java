/*
 * One lottery win: goods name and type, an exchange code for virtual goods, a time, receive and
 * code states, and a delivery method.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 抽奖记录
 */
public class LotteryRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    //领取状态 0未领取 1已领取
    public static final int STATE_NOT = 0;
    /**
     * STATE_NOT and STATE_ALREADY match the 0/1 values used by receiveState and exchangeState.
     */
    public static final int STATE_ALREADY = 1;

    public long id;

    //商品名称
    public String goodsName;
    //商品类型(0：虚拟商品;1：实物商品)
    public int goodsType;
    //虚拟商品兑换码(0：虚拟商品)
    public String exchangeCode;
    //时间
    public long exchangeDate;
    //实物商品领取状态0:未领取;1:已领取
    public int receiveState;
    //兑换码状态0:代领取;1:已领取
    public int exchangeState;

    //领取方式0:虚拟商品;1:实物商品
    public int shippingMethod;
}
