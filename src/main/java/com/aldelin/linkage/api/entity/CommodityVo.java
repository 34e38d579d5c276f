package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 兑换商品类型
 */
public class CommodityVo implements Serializable {
    private static final long serialVersionUID = 1L;
    //虚拟商品
    public static final int STATE_CARD = 0;
    //实物商品
    public static final int STATE_GOODS = 1;

    //商品领取方式
    public static final int STATE_GOODS_RECEIVE = 0;
    //商品发货方式
    public static final int STATE_GOODS_SEND = 1;

    /**
     * exchangeOverDate is text here, but a long in ExchangeRecord.
     */
    public long id;
    //商品名称
    public String goodsName;
    //商品图片地址
    public String androidThumbnailImgUrl;
    //商品详情页面图
    public String androidGoodsUrl;
    //商品类型
    public int goodsType;
    //商品编号
    public String goodsNo;
    //商品概述
    public String goodsProfile;
    //商品详情
    public String goodsDetails;
    //fa部门编号,组织编号
    public String departmentNo;
    //组织名称
    public String orgName;
    //兑换码
    public String exchangeCode;
    //有效期
    public String exchangeOverDate;
    //商品数量
    public long goodsNum;
    //经验数
    public long exchangePoints;
    //商品剩余配额
    public long hasExchangeNum;

    //操作符
    public int operators;

    //配额
    public int quota;

    //商品领取方式
    public int shippingMethod;

}
