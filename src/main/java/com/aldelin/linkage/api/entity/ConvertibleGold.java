package com.aldelin.linkage.api.entity;

/**
 * 可兑金币数
 */
public class ConvertibleGold {
    //经验值，默认为0
    public int points = 0;
    //金币数，默认为0
    public int golds = 0;
}
