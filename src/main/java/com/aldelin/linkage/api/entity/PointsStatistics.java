/*
 * Serializable points total for one user, with a check that matches it against a department number
 * and user id.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class PointsStatistics implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public int userId;
	public int sumPoints; // 用户总积分
	public long lastUpdateTime;
	public String userName;
	public String departmentNo;

	/**
	 * Calls equals on this.departmentNo, so a null field here throws, while a null argument gives
	 * false.
	 */
	public boolean isRight(String departmentNo, long userId) {
		if (this.userId == userId && this.departmentNo.equals(departmentNo)) {
			return true;
		} else {
			return false;
		}

	}
}
