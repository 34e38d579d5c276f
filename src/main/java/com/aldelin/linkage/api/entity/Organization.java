/*
 * Serializable organization record with its numeric id, name and department number, fields only.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 组织机构
 */
public class Organization implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    //组织名称
    public String orgName;
    //组织编号
    public String departmentNo;
}
