/*
 * Serializable pair of a unit name and its phone number, both kept as text.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 便民电话
 */
public class CommonPhone implements Serializable {
    private static final long serialVersionUID = 1L;

    //单位名称
    public String companyName;
    //电话号码
    public String telePhone;
}
