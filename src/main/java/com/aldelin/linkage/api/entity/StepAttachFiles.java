package com.aldelin.linkage.api.entity;

/**
 * An attachment of an information step; the same fields as AttachFile.
 */
public class StepAttachFiles extends AttachFile {
    /**
     * Each Serializable class declares its own version, so this one is separate from AttachFile's.
     */
    private static final long serialVersionUID = 1L;
}
