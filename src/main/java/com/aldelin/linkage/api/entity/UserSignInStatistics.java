/*
 * Server data for the sign-in calendar: the server's current date and the days already signed,
 * each as a yyyyMMdd string. The fields are private and have only getters.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户签到统计：服务器当天时间及已签到日期
 */
public class UserSignInStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private long todayDate;
    private List<UserSignInStatisticsBean> userSignInStatistics;

    public long getTodayDate() {
        return todayDate;
    }

    public List<UserSignInStatisticsBean> getUserSignInStatistics() {
        return userSignInStatistics;
    }

    public static class UserSignInStatisticsBean implements Serializable {
        private static final long serialVersionUID = 1L;

        //签到日期 yyyyMMdd
        private String dateStr;

        public String getDateStr() {
            return dateStr;
        }
    }
}
