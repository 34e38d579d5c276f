/*
 * Serializable record of one news item: title, publish and pin state, deletion flag, creation time
 * and comment count.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 资讯信息主表实体类
 */
public class NewsInforMation implements Serializable {
	public String title;
	public long id;
	public int sourceKinds;
	public int state; //0草稿箱  1,已发布
	public long createDate;
	public int commentNum;
	public String thumbnailUrl;
	public int topState;//置顶0,未置顶1, 已置顶
	public int delState;//0 未删除  1已删除
}
