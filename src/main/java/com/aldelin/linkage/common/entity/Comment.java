/*
 * Holds one comment on an information item: its text, date, type and delete state, plus the id,
 * nickname and header url of the commenting user. The reply fields carry the same details for the
 * user being replied to. delState and commentType are numeric codes that nothing here checks.
 */
package com.aldelin.linkage.common.entity;

import com.aldelin.mobile.library.entity.BaseDomain;

public class Comment extends BaseDomain {
    private static final long serialVersionUID = 1L;

    private String commentHeaderUrl;
    private String replyHeaderUrl;
    private String commentNickName;
    private String replyNickName;
    private String contentText;
    private Long delState;
    /**
     * A Long here, while AttachFile keeps informationId as a String, so moving an id between the
     * two needs conversion.
     */
    private Long informationId;
    private Long commentUserId;
    /**
     * Dates are kept as strings and never parsed; Praise, by contrast, keeps its date as a
     * java.util.Date.
     */
    private String commentDate;
    private Long commentType;
    /**
     * replyUserId, replyNickName, replyHeaderUrl and replyDate stay null unless set.
     */
    private Long replyUserId;
    private String replyDate;

    public String getCommentHeaderUrl() {
        return commentHeaderUrl;
    }

    public void setCommentHeaderUrl(String commentHeaderUrl) {
        this.commentHeaderUrl = commentHeaderUrl;
    }

    public String getReplyHeaderUrl() {
        return replyHeaderUrl;
    }

    public void setReplyHeaderUrl(String replyHeaderUrl) {
        this.replyHeaderUrl = replyHeaderUrl;
    }

    public String getCommentNickName() {
        return commentNickName;
    }

    public void setCommentNickName(String commentNickName) {
        this.commentNickName = commentNickName;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public Long getDelState() {
        return delState;
    }

    public void setDelState(Long delState) {
        this.delState = delState;
    }

    public Long getInformationId() {
        return informationId;
    }

    public void setInformationId(Long informationId) {
        this.informationId = informationId;
    }

    public Long getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(Long commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public Long getCommentType() {
        return commentType;
    }

    public void setCommentType(Long commentType) {
        this.commentType = commentType;
    }

    public Long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(Long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }
}
