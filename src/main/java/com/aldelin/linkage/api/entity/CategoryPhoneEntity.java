/*
 * Serializable group of convenience phone numbers under one category name, held as a list of
 * CommonPhone entries.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 便民电话分类
 */
public class CategoryPhoneEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    //分类名称
    public String categoryName;
    //分类下的电话
    public List<CommonPhone> companyPhones;
}
