/*
 * Holds the form data for a grid-member application, with the organisation nested as an
 * AreaSpecialEntity. Gender here is a String, "M" or "W", unlike the int gender in GridDispatch.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 网格员申请实体
 */
public class GridApply implements Serializable {
    private static final long serialVersionUID = 1L;
    //姓名
    public String name;
    //性别,M男，W女
    public String gender;
    //地址
    public String address;
    //身份证号码
    public String idCard;
    //手机号
    public String mobile;
    //组织
    public AreaSpecialEntity departmentParams;
}
