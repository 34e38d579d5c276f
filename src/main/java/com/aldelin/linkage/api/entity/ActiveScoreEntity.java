/*
 * Plain data holder for one activity: text, start and end times kept as Strings, an image URL with
 * its pixel size, a lottery configuration id, a jump type and a web URL. It has no behaviour and
 * is Serializable with serialVersionUID fixed at 1.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 要闻中的活动参与经验实体
 */
public class ActiveScoreEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int STATE_DETAIL = 0;//活动详情页面
    public static final int STATE_LOTTERY = 1;//活动抽奖页面

    public long id;
    public String title;
    //内容
    public String contentText;

    //活动开始时间
    public String activeStartTime;
    //活动结束时间
    public String activeEndtTime;

    public String androidImgUrl;
    public int androidImgWidth;
    //活动图片高度
    public int androidImgHeight;

    //抽奖活动配置id
    public long lotteryAllocationId;
    //跳转类型
    public int jumpType;
    //首页活动打开的网页地址
    public String url;
}
