/*
 * Serializable leaderboard row: rank, user, avatar, organization, points record and certification
 * type, plus total row count and page for paging.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class Rank implements Serializable {
	private static final long serialVersionUID = 1L;
	public long lastUpdateTime;//最后更新时间
	public int rankingNo;
	public long userId;
	public String userHeaderUrl; //头像
	public String orgName;

	public int hasExchange;
	public int certifiedType; //0 普通用户  1 党员
	public PointsStatistics pointsStatistics;
	
	public int rows; // 记录总数
	public int page;
}
