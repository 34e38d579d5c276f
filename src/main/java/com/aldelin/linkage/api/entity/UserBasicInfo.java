package com.aldelin.linkage.api.entity;

/**
 * 用户实体类
 */
public class UserBasicInfo {

    /** 生成id*/
    public String id;
    /** 注册日期*/
    public long createDate;
    /** 头像url*/
    public String headerUrl;
    /** 昵称*/
    public String nickName;
    /** 真实姓名*/
    public String name;
    /** 身份证号码*/
    public String identityCard;
    /** 收货人*/
    public String receiptUser;
    /** 收货地址*/
    public String receiptAdress;
    /** 收货电话*/
    public String receiptMobile;
    /** 性别*/
    public String gender;
    /** 手机号码*/
    public String mobile;
    /** 家庭住址*/
    public String address;
    /** 消息开关 1:开启 0关闭*/
    public int messageSwit;
    /** 信息中心用户状态(0未认证 1认证申请中 2认证成功) 3 老数据状态*/
    public int dataCenterState;
    /**  信息中心用户等级*/
    public int dataCenterLevel;
    /**  信息中心组织机构ID*/
    public long dataCenterOrgId;
    /**  信息中心组织机构名称*/
    public String dataCenterOrgName;
    /**  信息中心组织机构编号*/
    public String dataCenterDepartmentNo;
    /**  校园0用户 校园管理员1  校园用户审核状态 3为老数据状态*/
    public int certifiedType;
    /**  PC端用户名称*/
    public String pcUserName;
    /**  PC端用户id*/
    public String pcUserId;
    /**  cityOrgId*/
    public long cityOrgId;
    /**  cityOrgId名称*/
    public String cityOrgName;
    /**  departmentNo*/
    public String cityDepartmentNo;
    /**  orgId*/
    public long orgId;
    /**  orgName*/
    public String orgName;
    /**  departmentNo*/
    public String departmentNo;
    /**  orgId*/
    public long streetOrgId;
    /**  orgName*/
    public String streetOrgName;
    /**  departmentNo*/
    public String streetdepartmentNo;
    /**  邀请码*/
    public String inviteCode;
    /**  邀请状态 -1已邀请，否则为0 */
    public int inviteState;
    /**  十说禁言状态 1禁言，否则为0 */
    public int gagState;
    /** 用戶總評分***/
    public int score;
    /** 用戶sid***/
    public String sid;
    /**  排名*/
    public int grade;
    /**  领先人数*/
    public String gapNum;
    /**  打败百分比*/
    public String beatPercentage;

}
