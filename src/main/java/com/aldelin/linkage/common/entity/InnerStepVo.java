/*
 * Wraps a single InnerStep record, which stays null until setInnerStep is called.
 */
package com.aldelin.linkage.common.entity;

public class InnerStepVo {
    private InnerStep innerStep;

    public void setInnerStep(InnerStep innerStep) {
        this.innerStep = innerStep;
    }

    public InnerStep getInnerStep() {
        return innerStep;
    }
}
