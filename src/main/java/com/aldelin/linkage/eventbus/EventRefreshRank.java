/*
 * IAldelinEvent bundling points, ranking number and department number as public mutable fields,
 * which are zero or null until set.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

public class EventRefreshRank implements IAldelinEvent {

    // 积分
    public int sumPoints;

    // 排名
    public int rankingNo;

    // 所属部门
    public String departmentNo;

}
