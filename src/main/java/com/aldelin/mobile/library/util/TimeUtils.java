package com.aldelin.mobile.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting of the older library: one pattern, written and read back.
 */
public class TimeUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static SimpleDateFormat getSimpleDateFormat() {
		// A new instance on every call, since SimpleDateFormat isn't thread-safe and callers may
		// keep it.
		return new SimpleDateFormat(PATTERN, Locale.getDefault());
	}

	public static String getSimpleDate(Date date) {
		return getSimpleDateFormat().format(date);
	}
}
