/*
 * Formats epoch-millisecond timestamps through shared SimpleDateFormat patterns, turns a
 * millisecond duration into a clock string, and parses the default pattern back to milliseconds.
 */
package com.aldelin.linkage.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class DateFormatUtil {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat DATE_TIME_SECONDS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DOT_DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Same instance as DATE_TIME_SECONDS_FORMAT, so formatDateTime and formatDateTimeSeconds give
     * identical text.
     */
    public static final SimpleDateFormat DEFAULT_FORMAT = DATE_TIME_SECONDS_FORMAT;
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public static String formatDateTime(long date) {
        // Zero or negative timestamps yield an empty string instead of a formatted epoch; every
        // format method below follows the same rule.
        return date > 0 ? DEFAULT_FORMAT.format(new Date(date)) : "";
    }

    public static String formatDateTimeMinute(long date) {
        return date > 0 ? DATE_MINUTE_FORMAT.format(new Date(date)) : "";
    }

    public static String formatTime(long date) {
        return date > 0 ? TIME_FORMAT.format(new Date(date)) : "";
    }

    public static String formatDateTimeSeconds(long date) {
        return date > 0 ? DATE_TIME_SECONDS_FORMAT.format(new Date(date)) : "";
    }

    public static String formatDate(long date) {
        return date > 0 ? DATE_FORMAT.format(new Date(date)) : "";
    }

    public static String formatDotDate(long date) {
        return date > 0 ? DOT_DATE_FORMAT.format(new Date(date)) : "";
    }

    public static String formatDuration(long duration) {
        // Above one hour an hours field is added: 3,725,000 ms gives 01:02:05, while 125,000 ms
        // gives 02:05.
        if (duration > (60 * 60 * 1000)) {
            return String.format("%02d:%02d:%02d",
                    (duration / (60 * 60 * 1000)),
                    (duration % (60 * 60 * 1000) / (60 * 1000)),
                    (duration % (60 * 1000) / 1000));
        } else {
            return String.format("%02d:%02d", (duration % (60 * 60 * 1000) / (60 * 1000)),
                    (duration % (60 * 1000) / 1000));
        }
    }

    public static long parseDateTime(String date) {
        long longDate = 0;
        try {
            // On a ParseException the stack trace is printed and 0 is returned, the same
            // not-positive value the format methods treat as absent.
            longDate = DEFAULT_FORMAT.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longDate;
    }
}
