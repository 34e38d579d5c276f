/*
 * Static pass-throughs to MobclickAgent for page and activity timing; each onPageStart or onResume
 * is meant to be matched by the same page's onPageEnd or onPause.
 */
package com.aldelin.linkage;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟页面统计
 */
public class Statistics {

	public static void onPageStart(String page) {
		MobclickAgent.onPageStart(page);
	}

	public static void onPageEnd(String page) {
		MobclickAgent.onPageEnd(page);
	}

	public static void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	public static void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}
}
