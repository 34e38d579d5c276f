/*
 * Describes one level: its number, an introduction text and the requirement for it.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class Grade implements Serializable {
    private static final long serialVersionUID = 1L;

    //等级
    public long grade;
    //等级介绍
    public String gradeIntroduce;
    //等级要求
    public long gradeDemand;
}
