/*
 * One step in the handling flow of an information item: reply text, department, operator, creation
 * and update times, attached files, and whether review is switched on.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

public class InformationStep implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    //信息id
    public long informationId;
    //流转信息
    public String replyContent;
    //流转部门
    public String orgName;
    //操作时间
    public long createDate;
    //更新时间
    public long updateDate;
    //type
    public int state;
    //操作人name
    public String userName;

    /**
     * Stays null unless it is set, since nothing here creates an empty list.
     */
    public List<StepAttachFiles> stepAttachFiles;

    //是否开启审核
    public int opinionSwit;
}
