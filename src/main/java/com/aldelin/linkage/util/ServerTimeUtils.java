/*
 * Converts between epoch-millisecond times and text through shared date formats, shows
 * non-positive times as an empty string, and checks whether a date falls inside a range.
 */
package com.aldelin.linkage.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @title 类的作用：用于格式化
 */
public class ServerTimeUtils {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat TIME_FORMAT_SECOND = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Server text uses the seconds pattern yyyy-MM-dd HH:mm:ss.
     */
    public static final SimpleDateFormat SERVER_FORMAT = TIME_FORMAT_SECOND;

    /**
     * Returns 0 when the text does not parse, which is the same value TimeToString and the display
     * methods render as an empty string.
     */
    public static long StringToTime(String timeText) {
        long time = 0;
        try {
            time = SERVER_FORMAT.parse(timeText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String TimeToString(long time) {
        // Zero and negative times give "" rather than a date near the epoch.
        return time > 0 ? SERVER_FORMAT.format(new Date(time)) : "";
    }

    public static String TimeToDisplay(long time) {
        return time > 0 ? TIME_FORMAT.format(new Date(time)) : "";
    }

    public static String TimeToDisplaySecond(long time) {
        return time > 0 ? TIME_FORMAT_SECOND.format(new Date(time)) : "";
    }

    public static String DateToDisplay(long time) {
        return time > 0 ? DATE_FORMAT.format(new Date(time)) : "";
    }

    /**
     * Compares only the day part and uses strict before/after, so a newTime equal to either bound
     * gives false. A null oldTime drops the lower bound, and any parse failure also gives false.
     */
    public static boolean vildTime(String oldTime, String maxTime, String newTime) {
        boolean istrue = false;
        SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = null;
            if (oldTime != null) {
                dt1 = st.parse(oldTime);
            }
            Date dt2 = st.parse(maxTime);
            Date dt3 = st.parse(newTime);
            if (oldTime != null) {
                if (dt3.after(dt1) && dt3.before(dt2)) {
                    istrue = true;
                }
            } else {
                if (dt3.before(dt2)) {
                    istrue = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return istrue;
    }
}
