/*
 * Records one user's praise of an information item as the item id, user id, date and a numeric
 * praise state.
 */
package com.aldelin.linkage.common.entity;

import com.aldelin.mobile.library.entity.BaseDomain;

import java.util.Date;

public class Praise extends BaseDomain {
    
	private static final long serialVersionUID = 1L;
	private Long informationId;
    private Long praiseUserId;
    /**
     * A java.util.Date, unlike the string dates in Comment; Date is mutable, and the getter
     * returns the stored instance itself.
     */
    private Date praiseDate;
    private Long praiseState;

    public Long getInformationId() {
        return informationId;
    }

    public void setInformationId(Long informationId) {
        this.informationId = informationId;
    }

    public Long getPraiseUserId() {
        return praiseUserId;
    }

    public void setPraiseUserId(Long praiseUserId) {
        this.praiseUserId = praiseUserId;
    }

    public Date getPraiseDate() {
        return praiseDate;
    }

    public void setPraiseDate(Date praiseDate) {
        this.praiseDate = praiseDate;
    }

    public Long getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(Long praiseState) {
        this.praiseState = praiseState;
    }
}
