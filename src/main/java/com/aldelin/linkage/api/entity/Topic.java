/*
 * Serializable topic post joined with its author: content, title, theme, states, and counts of
 * views, follows, comments and likes, plus the poster's contact data, official reply, score and
 * organization.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 类说明：feed表与用户关联表并且分页
 */
@SuppressWarnings({ "serial" })
public class Topic implements Serializable {
	public   long id;
	public   String contentText;
	public   long issueId;//发起人uid
	public   long showState;//显示状态
	public   long themeContentId;
	public   long state;
	public   long publishUserId;//用户uid
	public   long infoType;
	public   long views; //阅读数
	public   long concernNum;
	public   long commentNum;//评论数
	public   String title;
	public   int delState;//删除状态
	public   long publishDate;//发布时间
	public   String topState;//是否置顶
	public   String themeContentName;
	public   long praiseNum;//点赞数
	public   String nickName;
	public   String mobile;
	public   String address;
	public   String baiduX;
	public   String baiduY;
	public   String officialReply;//官方回复
	public   long score;//评分
	public   String departmentNo;
	public   long orgId;
	// Another coordinate pair, held as strings like baiduX and baiduY.
	public String x;
	public String y;

}
