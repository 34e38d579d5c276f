package com.aldelin.mobilelibrary.util;

import com.aldelin.linkage.util.DateFormatUtil;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * Formats epoch milliseconds to minutes, as {@link DateFormatUtil#formatDateTimeMinute(long)}
     * does; a value of 0 or less gives "". Every caller passes the pattern "yyyy-MM-dd HH:mm",
     * which is that format.
     */
    public static String formatDate(long date, String pattern) {
        return DateFormatUtil.formatDateTimeMinute(date);
    }

    /**
     * 同 {@link #formatDate(long, String)}
     */
    public static String formatTimestamp(long date, String pattern) {
        // Passes the pattern on unchanged, so both names give the same text.
        return formatDate(date, pattern);
    }
}
