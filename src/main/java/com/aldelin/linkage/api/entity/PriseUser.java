package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class PriseUser implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 0 means not deleted and 1 means deleted.
	 */
	public long delState; // 0未删除，1删除

	public long id;
	// 账号
	public long userId;
	public String headerUrl;
	public String headerFileName;// 文件名
	public String nickName; // 昵称
	public String gender;// 性别
	public String mobile;// 手机
	/**
	 * 0 is the default and means not certified. 1 means certified, and 2 or -1 means rejected.
	 */
	public long state; // 状态, 默认0, 未认证，1已认证, 2, -1驳回
	public String password; // 密码
	public String address;
	public String validateCode;
    /**
     * This is kept as a String, unlike the long timestamps on other entities.
     */
    public String praiseDate;
    public  Long certifiedType = 0L; //0 普通用户  1 党员
}
