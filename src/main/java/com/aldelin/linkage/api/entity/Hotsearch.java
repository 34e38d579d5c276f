/*
 * Serializable holder for one hot-search keyword, with no behaviour of its own.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 热门搜索
 */
public class Hotsearch implements Serializable {
    private static final long serialVersionUID = 1L;

    public String keyword;
}
