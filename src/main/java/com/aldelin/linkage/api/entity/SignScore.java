/*
 * Points earned by signing in: the daily score plus the consecutive-sign-in bonus.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 签到所得积分
 */
public class SignScore implements Serializable {
    private static final long serialVersionUID = 1L;

    //每日签到积分
    public int dailyScore;
    //连续签到奖励积分
    public int bonusScore;
}
