/*
 * Serializable record of one past sign-in: its address and its time in milliseconds.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 历史签到记录
 */
public class HistorySignEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    //签到地址
    public String address;
    //签到时间，毫秒数
    public String createDate;
}
