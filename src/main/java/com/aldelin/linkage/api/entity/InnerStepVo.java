package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One inner step of an information step, with the files attached to it.
 */
public class InnerStepVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both InnerStep and StepAttachFiles must be Serializable for an InnerStepVo to serialize.
     */
    public InnerStep innerStep;
    public List<StepAttachFiles> stepAttachFiles;
}
