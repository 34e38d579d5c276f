package com.aldelin.linkage.api.entity;

/**
 *  描 述： 用户金币总额
 */
public class SumGoldEntity {

    /**
     * This is the user's total gold coins.
     */
    public int sumGolds;
}
