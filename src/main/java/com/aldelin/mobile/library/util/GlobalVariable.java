package com.aldelin.mobile.library.util;

/**
 * Global settings of the older library.
 */
public class GlobalVariable {
	/** The publish area built in; "all" is PublishArea.Everywhere, the default interface. */
	public static String SETTING_AREA = "all";
}
