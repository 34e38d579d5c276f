/*
 * Wraps an Information with what surrounds it on display: organisation name, share URL, publisher
 * avatar, voice and image attachments, concern and praise states, and topic name. hasVoiceAttach
 * and hasImgAttach are separate fields, and nothing here keeps them in step with the lists.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class InformationVo implements Serializable {
    private static final long serialVersionUID = 1L;

    public Information information;
    //组织名称
    public String orgName;
    //信息分享地址
    public String shareUrl;
    //发布人头像
    public String publishUserHeaderUrl;
    //录音文件
    public ArrayList<AttachFile> voiceAttachFiles;
    //图片文件
    public ArrayList<AttachFile> imgAttachFiles;
    //是否关注
    public int concernState;
    //是否点赞
    public int praiseState;
    //是否语音
    public boolean hasVoiceAttach;
    //是否图片
    public boolean hasImgAttach;
    //用户类型
    public int certifiedType = 0;

    //信息类属
    public int type = 0;
    //话题名称
    public String themeContentName;
}
