/*
 * Settings of a lottery activity: image and its size, details, activity number, draws per user per
 * day and points per draw. Unlike most entities here, it is not Serializable.
 */
package com.aldelin.linkage.api.entity;

public class LotteryConfig {
    //活动图片高度
    public int androidImgHeight;
    //活动图片宽度
    public int androidImgWidth;
    //活动图片
    public String androidImgUrl;
    //活动详情
    public String activityDetails;
    //抽奖活动编号
    public String lotteryActivityNo;
    //该用户24小时能够抽取的奖品个数
    public int userLotteryDayNumber;
    //该活动抽奖要积分个数
    public int lotteryPoints;
}
