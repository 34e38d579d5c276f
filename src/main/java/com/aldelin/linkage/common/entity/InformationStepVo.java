/*
 * Groups the InformationStep records of one information item with its official reply, score,
 * state, tqmobile and opinionSwit values. Unlike InformationVo it does not implement Serializable,
 * so it cannot be put into an intent as a serializable extra.
 */
package com.aldelin.linkage.common.entity;

import java.util.List;

public class InformationStepVo {
    /**
     * Null until setInformationSteps is called; the getter returns the stored list itself, not a
     * copy, so changes to it show up here.
     */
    private List<InformationStep> informationSteps;

    private String officialReply;
    private Long score;
    private Long informationId;
    private String tqmobile;
    /**
     * informationState and score are numeric codes with no range checks here.
     */
    private Long informationState;
    private String opinionSwit;

    public List<InformationStep> getInformationSteps() {
        return informationSteps;
    }

    public void setInformationSteps(List<InformationStep> informationSteps) {
        this.informationSteps = informationSteps;
    }

    public String getOfficialReply() {
        return officialReply;
    }

    public void setOfficialReply(String officialReply) {
        this.officialReply = officialReply;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Long getInformationId() {
        return informationId;
    }

    public void setInformationId(Long informationId) {
        this.informationId = informationId;
    }

    public String getTqmobile() {
        return tqmobile;
    }

    public void setTqmobile(String tqmobile) {
        this.tqmobile = tqmobile;
    }

    public Long getInformationState() {
        return informationState;
    }

    public void setInformationState(Long informationState) {
        this.informationState = informationState;
    }

    public String getOpinionSwit() {
        return opinionSwit;
    }

    public void setOpinionSwit(String opinionSwit) {
        this.opinionSwit = opinionSwit;
    }
}
