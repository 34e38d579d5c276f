/*
 * One change to a grid member's points: the reason, the time as a String, and the score as a
 * double, so fractional points are kept.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 网格员积分明细实体
 */
public class GridParticipantScore implements Serializable {
    private static final long serialVersionUID = 1L;

    //加减分原因
    public String title;

    //操作时间
    public String finishDate;

    //积分
    public double score;
}
