package com.aldelin.mobilelibrary.error;

import android.util.Log;

/**
 * Receives the result of a request on the main thread.
 */
public abstract class ApiCallback<T> {

	public void onResponse(T response) {
		// By default the result goes on to onSuccess.
		onSuccess(response);
	}

	public void onSuccess(T response) {
	}

	public void onError(RequestError error) {
		// This only logs; nothing reaches the user unless it is overridden.
		Log.w("ApiCallback", "request failed: " + error.getDescription());
	}

	/**
	 * The request could not be built.
	 */
	public void onError() {
		onError(new RequestError("请求参数错误"));
	}
}
