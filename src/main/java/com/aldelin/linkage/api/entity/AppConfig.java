/*
 * Serializable holder for global settings; navigationImg packs several images into one
 * comma-separated string.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 全局配置
 */
public class AppConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    //导航图，多个以逗号分隔
    public String navigationImg;
}
