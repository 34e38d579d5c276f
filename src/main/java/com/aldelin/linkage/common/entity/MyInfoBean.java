/*
 * Describes one entry of a list by an icon id, a content id and a Class that decides what a click
 * on it does.
 */
package com.aldelin.linkage.common.entity;

public class MyInfoBean {

	/**
	 * 图片
	 */
	private int icon;
	/**
	 * 内容
	 */
	private int contentId;
	/**
	 * 采用class区分点击之后的功能
	 */
	private Class mClass;

	/**
	 * Leaves icon and contentId at 0 and mClass null until the setters run.
	 */
	public MyInfoBean() {
		
	}

	public MyInfoBean(int icon, int contentId, Class mClass) {
		this.icon = icon;
		this.contentId = contentId;
		this.mClass = mClass;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public Class getmClass() {
		return mClass;
	}

	public void setmClass(Class mClass) {
		this.mClass = mClass;
	}

}
