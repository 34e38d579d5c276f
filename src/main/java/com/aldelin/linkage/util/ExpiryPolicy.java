/*
 * Treats a millisecond timestamp as expired when it is not positive or lies more than 30 seconds
 * before or after now.
 */
package com.aldelin.linkage.util;

/**
 * 过期策略
 */
public class ExpiryPolicy {
    private static final long EXPIRY_MILLIS = 30000;

    public static boolean isExpired(long date) {
        return date <= 0 || Math.abs(System.currentTimeMillis() - date) > EXPIRY_MILLIS;
    }
}
