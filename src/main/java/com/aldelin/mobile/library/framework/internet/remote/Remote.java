/*
 * Base for remote request classes. On construction it takes the callback of the current activity
 * when that activity is a MobileActivity, and keeps it for subclasses to hand to their requests.
 * The setter can replace it, and getAction resolves action names through URLManager.
 */
package com.aldelin.mobile.library.framework.internet.remote;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.view.MobileActivity;

import java.io.Serializable;

public abstract class Remote implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int TAG_DETAIL = 1;
	public static final int TAG_SUBMIT = 2;
	public static final int TAG_EDIT = 3;
	public static final int TAG_NAMEREPEAT = 4;
	public static final int TAG_BUSINESSLICENSENOREPEAT = 5;
	public static final int TAG_GET_DETAIL = 6;

	// remote 实例化自动获取 Callback
	protected HttpExecutor.Callback mRequestCallback = null;

	public Remote() {
		// If the current activity is null or not a MobileActivity, the callback stays null until
		// setRequestCallback is called.
		if (GlobalApplication.currentActivity instanceof MobileActivity) {
			MobileActivity activity = (MobileActivity) GlobalApplication.currentActivity;
			mRequestCallback = activity.getHandlerCallback();
		}
	}

	/** 获取Action地址 */
	protected String getAction(String action) {
		return URLManager.getAction(action);
	}

	public HttpExecutor.Callback getRequestCallback() {
		return mRequestCallback;
	}

	public void setRequestCallback(HttpExecutor.Callback requestCallback) {
		mRequestCallback = requestCallback;
	}

}
