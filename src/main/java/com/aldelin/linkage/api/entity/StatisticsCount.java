/*
 * Serializable daily statistics: new users yesterday and today, today's replies and new items, the
 * total user count, and the date they describe.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 统计数目的实体类
 */
public class StatisticsCount implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public long yesterdayUserAdd;//昨日新增用户
	public long todayUserAdd; //今日新增用户
	public long todayCompleted;//今日累计回复
	public long cumulativeUsers;
	public long todayInfoAdd;
	public String todayDate;
}
