/*
 * Records one exchange of goods by a user: code, goods name and type, operation, state, quota,
 * points spent, count, delivery method, dates, the confirming user, and the user's nickname and
 * mobile.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 用户的兑换记录
 */
public class ExchangeRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    //0申请中 1兑换成功2.兑换失败
    public static final int STATE_APPLY = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;

    public static final String STATE_MALL = "mall";
    public static final String STATE_LOTTERY = "lottery";
    public long id;

    //兑换编号
    public String exchangeCode;
    //商品名称
    public String goodsName;
    //用于判断获取兑换码的类型(0：虚拟商品;1：实物商品)
    public int goodsType;

    //操作类型：0兑换、1领取
    public int operators;

    //编号，身份证号
    public String departmentNo;
    //组织名称
    public String orgName;

    //兑换状态(0：兑换中;1:兑换成功；2：兑换失败)
    public int exchangeState;

    //兑换有效期
    public long exchangeOverDate;

    //配额
    public int quota;

    //兑换经验
    public int exchangePoints;

    //兑换数目
    public int exchangeNum;

    //商品领取方式0:虚拟商品;1:实物商品
    public int shippingMethod;

    //其它
    public long exchangeDate;

    /**
     * confirmExchangeDate is a String while exchangeDate and exchangeOverDate are longs, so the
     * two kinds of date need different handling when shown or compared.
     */
    public String confirmUser;
    public String confirmExchangeDate;

    public long goodsConfigurationId;

    public String userNickName;
    public String userMobile;
}
