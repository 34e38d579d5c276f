/*
 * Plain serializable holder for a points-mall activity prompt's display type and balances; it has
 * no behaviour.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 积分商城活动提示
 */
public class ActivePromptEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    //活动编号
    public String activityNo;
    //页面显示类型
    public int pageShowType;
    //是否显示余额 0显示
    public int balanceShow;
    //商品余额
    public int goodsBalance;
    //可兑换余额
    public int exchangeBalance;
}
