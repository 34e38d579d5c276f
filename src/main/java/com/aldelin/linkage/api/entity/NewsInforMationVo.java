/*
 * Wraps a followed news item with its description and share URLs, a read-flag string and a follow
 * state.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 关注的资讯信息
 */
public class NewsInforMationVo implements Serializable{
	private static final long serialVersionUID = 1L;
	public NewsInforMation newsInformation;
	public String describeUrl;
	public String shareURL;
	public String isHasRead;//关注的该资讯如果有回复，1有未读，2无未读
	public int concernState;
}
