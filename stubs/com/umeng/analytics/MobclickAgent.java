/* Stand-in for Umeng Analytics' MobclickAgent (not served by any registry): nothing is recorded or
 * sent. Only the members the app's analytics wrappers (AnalyticsUtil, Statistics) need. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
