/*
 * Result of one draw: prize name and grade, plus exchange code, record id, delivery method, goods
 * type and quota. It is not Serializable.
 */
package com.aldelin.linkage.api.entity;

public class LotteryResult {

    //中奖编号
    public String prizeName;
    //中奖等级
    public int prizeGrade;

    /*补充字段*/
    //虚拟商品兑换码(0：虚拟商品)
    public String exchangeCode;
    public long lotteryRecordId;
    //领取方式0:虚拟商品;1:实物商品
    public int shippingMethod;
    //商品类型
    public int goodsType;

    public int quota;
}
