/*
 * Tells whether a refresh is due, 30 seconds after the last refresh time.
 */
package com.aldelin.linkage.util;

public class TimerUtil {

    private static final long REFRESH_INTERVAL = 30 * 1000;

    /**
     * 获取是否超过刷新时间
     */
    public static boolean overRefereshTime(long lastRefereshTime) {
        // Non-positive means never refreshed.
        return lastRefereshTime <= 0
                || Math.abs(System.currentTimeMillis() - lastRefereshTime) > REFRESH_INTERVAL;
    }
}
