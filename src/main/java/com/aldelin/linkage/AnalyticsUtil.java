/*
 * Thin static wrappers that forward counted events, optionally with an integer value, to the
 * MobclickAgent analytics client.
 */
package com.aldelin.linkage;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class AnalyticsUtil {

	public static void trackEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void trackEventValue(Context context, String eventId, int value) {
		// The null passes no attribute map, so only the event id and the number are recorded.
		MobclickAgent.onEventValue(context, eventId, null, value);
	}
}
