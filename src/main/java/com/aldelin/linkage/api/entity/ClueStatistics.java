package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 线索统计
 */
public class ClueStatistics implements Serializable {
    private static final long serialVersionUID = 1L;
}
