package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic with the viewer's concern and praise states and its publisher's details.
 */
public class TopicVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Topic and AttachFile must both be Serializable, or serializing a TopicVo fails.
     */
    public Topic casualTalk;
    //信息分享地址
    public String shareUrl;
    //发布人头像
    public String publishUserHeaderUrl;
    //图片文件
    public ArrayList<AttachFile> imgAttachFiles;
    //是否关注
    public int concernState;
    //是否点赞
    public int praiseState;
    //是否图片
    public boolean hasImgAttach;
    //用户类型
    public int certifiedType = 0;
}
