package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 用户反馈
 */
public class HisFeedBack implements Serializable {
    /**
     * Keep fixed so serialized copies still read back.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    //反馈内容
    public String advice;
    //反馈时间
    public long createDate;
    //是否回复 "1"已回复 "0"未回复
    public String isReply;
    //回复内容
    public String replyContent;
    //回复时间
    public long replyDate;
}
