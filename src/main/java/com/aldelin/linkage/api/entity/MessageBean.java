package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class MessageBean implements Serializable {
    //评论类型：评论、跟帖、 平安家园反馈
    public static int COMMENT_TYPE_COMMENT = 0;
    public static int COMMENT_TYPE_REPLY = 1;
    public static int COMMENT_TYPE_FEEDBACK = 9;
    private static final long serialVersionUID = 1L;

    //消息类型：系统公告、评论、 系统 消息
    public static String MESSAGE_TYPE_ORG = "completed";
    public static String MESSAGE_TYPE_COMMENT = "replyComment";
    public static String MESSAGE_TYPE_SYSTEM = "systemMessage";

    public long id;

    /**
     * An int flag, not a boolean.
     */
    public int isRead;//0 未读    1 已读

    //发布者名称
    public String nickName;

    //发布者头像
    public String headerUrl;
    public int certifiedType;

    //发布时间
    public long createDate;

    //评论内容
    public String content;

    //评论类型：评论、跟帖、 平安家园反馈
    public int commentType;

    //消息类型：系统公告、评论、 系统 消息
    public String messageType;

    //评论人id
    public long userId;

    //信息id
    public long informationId;

    //信息内容
    public String infoContent;

    //关联信息类型
    public int infoType;

    //关联信息状态
    public int infoState;

    //关联信息删除状态
    public int inforDelState;
}
