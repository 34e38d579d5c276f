/*
 * One medal with bright and dark images, a name, description texts, an award mode and a String
 * type. isHave takes STATE_NOT or STATE_HAVE, and readState is 0 for unread or 1 for read.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 勋章实体
 */
public class MedalEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    //未获得
    public static final int STATE_NOT = 0;
    //已获得
    public static final int STATE_HAVE = 1;

    /**
     * describe, description and medalDescribe are three separate text fields, and nothing here
     * copies one into another.
     */
    public String describe;

    public String description;

    //主键
    public long id;

    //勋章亮图
    public String medalLightImg;

    //勋章暗图
    public String medalDarkImg;

    //勋章名称
    public String medalName;

    //描述
    public String medalDescribe;

    //是否已获得
    public int isHave;

    //读取状态，0未读，1已读
    public int readState;

    //获取方式
    public int awardMode;

    public String medalType;
}
