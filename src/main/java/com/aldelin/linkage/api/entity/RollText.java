package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 滚动信息
 */
public class RollText implements Serializable {
    private static final long serialVersionUID = 1L;
}
