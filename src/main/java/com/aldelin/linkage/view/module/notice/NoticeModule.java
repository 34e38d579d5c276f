/*
 * Registers the notice feature as an ActivityModule with its name string and icon, opening
 * NoticeListActivity when chosen.
 */
package com.aldelin.linkage.view.module.notice;

import android.content.Context;

import com.aldelin.linkage.R;
import com.aldelin.mobile.library.framework.module.ActivityModule;

public class NoticeModule extends ActivityModule {
	public NoticeModule(Context context) {
		super(context);
		setModuleNameRes(R.string.module_notice);
		setModuleImgRes(R.drawable.home_icon_notice);
		setTargetClass(NoticeListActivity.class);
	}
}
