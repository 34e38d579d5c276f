/*
 * Holds one ranking row: its rank number, organization name, user header url and a nested
 * PointsStatistics, plus page and rows fields for paging.
 */
package com.aldelin.linkage.common.entity;

import java.io.Serializable;

public class Rank implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long rankingNo;
	private String orgName;
	private String userHeaderUrl;
	/**
	 * page and rows are ints that default to 0 until set, while the other fields default to null.
	 */
	private int page;
	private int rows;
	/**
	 * Since Rank is Serializable, PointsStatistics must also be serializable for a Rank holding
	 * one to be written out.
	 */
	private PointsStatistics pointsStatistics;
	
	public PointsStatistics getPointsStatistics() {
		return pointsStatistics;
	}
	public void setPointsStatistics(PointsStatistics pointsStatistics) {
		this.pointsStatistics = pointsStatistics;
	}
	public String getUserHeaderUrl() {
		return userHeaderUrl;
	}
	public void setUserHeaderUrl(String userHeaderUrl) {
		this.userHeaderUrl = userHeaderUrl;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		this.rows = rows;
	}
	public Long getRankingNo() {
		return rankingNo;
	}
	public void setRankingNo(Long rankingNo) {
		this.rankingNo = rankingNo;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	
}
