package com.aldelin.mobilelibrary.error;

import android.util.Log;

/**
 * Debug logging is on when the log tag "aldelin" is set to DEBUG, e.g. with
 * "adb shell setprop log.tag.aldelin DEBUG".
 */
public class DebugFlag {

	public static boolean isDebugEnabled() {
		// False unless the tag's level was lowered to DEBUG; the default level is INFO.
		return Log.isLoggable("aldelin", Log.DEBUG);
	}
}
