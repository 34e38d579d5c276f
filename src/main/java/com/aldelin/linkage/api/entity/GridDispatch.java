/*
 * Holds one grid member's record: code, gender, grid organisation, star level, points, QR code
 * URL, deletion flag, name, remark and approval status. approvalStatus is a boxed Integer and may
 * be null, so check it before comparing with the AUDIT constants, because unboxing null throws.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 网格员申请实体
 */
public class GridDispatch implements Serializable {
    private static final long serialVersionUID = 1L;

    //未审核
    public static final int AUDIT_HAVE = 0;
    //审核成功
    public static final int AUDIT_SUCCESS = 1;
    //审核失败
    public static final int AUDIT_FAIL = 2;
    //提交成功
    public static final int AUDIT_SUBMIT_SUCCESS = 3;
    //是否删除
    public static final int IS_DELETED = 1;
    //性别 男
    public static final int GENDER_MAN = 1;
    //性别 女
    public static final int GENDER_WOMAN = 0;
    public long id;

    //网格员ID
    public String participantCode;

    /**
     * Compared with GENDER_MAN (1) and GENDER_WOMAN (0).
     */
    public int gender;

    public String gridOrgName;

    public int starLevel;

    public double integral;

    public String qrcodeUrl;

    public int isDeleted;

    //姓名
    public String name;

    public String remark;

    //状态
    public Integer approvalStatus;
}
