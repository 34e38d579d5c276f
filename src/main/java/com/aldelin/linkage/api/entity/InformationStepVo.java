package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The processing steps of one information item, together with the official reply, score, state and
 * opinion switch. A score of 0 means the item has not been rated yet.
 */
public class InformationStepVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Serializing this object also writes every list element, so InformationStep must stay
     * Serializable.
     */
    public List<InformationStep> informationSteps;

    public String officialReply;
    public long score;
    public long informationId;
    public String tqmobile;
    public long informationState;
    //是否开启审核 1开启
    public int opinionSwit;
}
