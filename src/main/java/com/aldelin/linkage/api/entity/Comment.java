package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * A comment or reply on an information item. The comment* fields describe the author and the
 * reply* fields describe the user being replied to. Dates are epoch milliseconds. For "my
 * comments", inforContent and inforDelState describe the item that was commented on.
 */
public class Comment implements Serializable {
    /**
     * Keep fixed so serialized copies still read back.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    public String commentHeaderUrl;
    public String replyHeaderUrl;
    public String commentNickName;
    public String replyNickName;
    public String contentText;
    public long delState;
    public long informationId;
    public long commentUserId;
    /**
     * Shown for a comment (type 0); a reply shows replyDate instead.
     */
    public long commentDate;
    //评论类型: 0 评论 ;1回复
    public int commentType;
    public long replyUserId;
    public long replyDate;
    //被评论信息内容
    public String inforContent;
    //被评论信息删除状态 1已删除
    public int inforDelState;
}
