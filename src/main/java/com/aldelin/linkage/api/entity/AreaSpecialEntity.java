package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * The area the app shows: its city, county and street organizations and the county's QR code.
 */
public class AreaSpecialEntity implements Serializable {
    /**
     * App stores this object serialized in AppPrefs; changing this value would keep a stored area
     * from reading back.
     */
    private static final long serialVersionUID = 1L;

    //市
    public long cityOrgId;
    public String cityOrgName;
    public String cityDepartmentNo;
    //区县
    public long orgId;
    public String orgName;
    /**
     * Null or empty means no area yet; it is also what keeps area history entries apart.
     */
    public String departmentNo;
    //街道
    public long streetOrgId;
    public String streetOrgName;
    public String streetdepartmentNo;
    //二维码图片地址
    public String qRCode;

    /**
     * Copies every field of entity into this one; copying a new entity clears this one.
     */
    public void copyEntity(AreaSpecialEntity entity) {
        // entity must not be null.
        cityOrgId = entity.cityOrgId;
        cityOrgName = entity.cityOrgName;
        cityDepartmentNo = entity.cityDepartmentNo;
        orgId = entity.orgId;
        orgName = entity.orgName;
        departmentNo = entity.departmentNo;
        streetOrgId = entity.streetOrgId;
        streetOrgName = entity.streetOrgName;
        streetdepartmentNo = entity.streetdepartmentNo;
        qRCode = entity.qRCode;
    }
}
