/*
 * Wraps one Information record with the data shown around it: the publisher's header url, concern
 * and praise states, and image and voice attachments kept in two separate lists. Because it is
 * Serializable, it can travel in an intent or bundle. Java serialization then also requires the
 * nested Information and each AttachFile in the lists to be serializable.
 */
package com.aldelin.linkage.common.entity;

import java.io.Serializable;
import java.util.List;

public class InformationVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Information information;
    private String publishUserHeaderUrl;
    private Long concernState;
    private Long praiseState;
    /**
     * Boolean wrappers, so each flag is null until set, which is not the same as false; unboxing a
     * null flag into a boolean throws NullPointerException.
     */
    private Boolean hasImgAttach;
    private Boolean hasVoiceAttach;
    /**
     * The getters return the stored lists themselves, so a caller's changes to them change this
     * object.
     */
    private List<AttachFile> imgAttachFiles;
    private List<AttachFile> voiceAttachFiles;
    private int type;
    /**
     * type starts at 0, the same as an int field's default, and changes only through setType.
     */
    public InformationVo(){
        type = 0;
    }

    public String getPublishUserHeaderUrl() {
        return publishUserHeaderUrl;
    }

    public void setPublishUserHeaderUrl(String publishUserHeaderUrl) {
        this.publishUserHeaderUrl = publishUserHeaderUrl;
    }

    public Information getInformation() {
        return information;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    public Long getConcernState() {
        return concernState;
    }

    public void setConcernState(Long concernState) {
        this.concernState = concernState;
    }

    public Long getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(Long praiseState) {
        this.praiseState = praiseState;
    }

    public Boolean getHasImgAttach() {
        return hasImgAttach;
    }

    public void setHasImgAttach(Boolean hasImgAttach) {
        this.hasImgAttach = hasImgAttach;
    }

    public Boolean getHasVoiceAttach() {
        return hasVoiceAttach;
    }

    public void setHasVoiceAttach(Boolean hasVoiceAttach) {
        this.hasVoiceAttach = hasVoiceAttach;
    }

    public List<AttachFile> getImgAttachFiles() {
        return imgAttachFiles;
    }

    public void setImgAttachFiles(List<AttachFile> imgAttachFiles) {
        this.imgAttachFiles = imgAttachFiles;
    }

    public List<AttachFile> getVoiceAttachFiles() {
        return voiceAttachFiles;
    }

    public void setVoiceAttachFiles(List<AttachFile> voiceAttachFiles) {
        this.voiceAttachFiles = voiceAttachFiles;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
