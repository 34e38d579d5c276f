/*
 * One inner note on an information step, linked by informationStepId, with a description, an
 * opinion, a time and the same 0/1 opinionSwit switch as InformationStep.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class InnerStep implements Serializable {

    private static final long serialVersionUID = 1L;

    //信息流转id
    public long informationStepId;
    //说明
    public String description;
    //意见说明
    public String opinion;
    //操作时间
    public long createDate;
    //操作状态 0不开启 / 1开启
    public int opinionSwit;
}
