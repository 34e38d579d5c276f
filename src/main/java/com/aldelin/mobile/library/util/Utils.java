package com.aldelin.mobile.library.util;

import com.aldelin.linkage.App;

import java.util.List;

/**
 * The older library's helpers, with the members its built classes call.
 */
public class Utils {

	/** A string resource, read through the application. */
	public static String getString(int resId) {
		// Read through the application, so callers need no Context.
		return App.getInstance().getString(resId);
	}

	/** True when the string is neither null nor empty after trimming. */
	public static boolean validateString(String str) {
		// Strings of only whitespace count as invalid.
		return str != null && str.trim().length() > 0;
	}

	/** True when the list is neither null nor empty. */
	public static boolean isListlegal(List<?> list) {
		return list != null && !list.isEmpty();
	}
}
