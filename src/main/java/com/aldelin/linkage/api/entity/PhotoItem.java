/*
 * Serializable image-browsing item that holds one photo path string.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 图片浏览项
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    //图片地址
    public String photoPath;
}
