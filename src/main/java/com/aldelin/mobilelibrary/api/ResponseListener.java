/*
 * Results flow from onResponse to onComplete to onSuccess. Errors are wrapped in HError once and
 * reach onError(HError), so subclasses may override either name.
 */
package com.aldelin.mobilelibrary.api;

import com.aldelin.mobilelibrary.error.ApiCallback;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * The older name of ApiCallback: onComplete stands for onResponse, onError(HError) for
 * onError(RequestError).
 */
public abstract class ResponseListener<T> extends ApiCallback<T> {

	@Override
	public void onResponse(T response) {
		onComplete(response);
	}

	public void onComplete(T response) {
		onSuccess(response);
	}

	@Override
	public void onError(RequestError error) {
		onError(error instanceof HError ? (HError) error : new HError(error));
	}

	public void onError(HError error) {
		// Calling super reaches ApiCallback's logging, not this class's onError(RequestError), so
		// there is no loop.
		super.onError(error);
	}
}
