/*
 * Serializable pair of one feedback entry and the image attachments sent with it.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 历史反馈：反馈内容及其图片
 */
public class HisFeedBackVo implements Serializable {
    private static final long serialVersionUID = 1L;

    public HisFeedBack userFeedBack;
    //图片文件
    public List<AttachFile> imgAttachFiles;
}
