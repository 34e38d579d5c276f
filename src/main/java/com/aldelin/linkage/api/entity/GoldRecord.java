/*
 * One gold-coin entry: a date as a long, a category name, the coins paid and an operation type.
 */
package com.aldelin.linkage.api.entity;

public class GoldRecord {
    //兑换日期
    public long createDate;
    //类别名称
    public String orgName;
    //支付金币
    public int payments;
    //操作类型：0兑换、1领取
    public int operationType;
}
