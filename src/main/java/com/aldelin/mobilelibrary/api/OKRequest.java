/*
 * ApiClient calls buildRequest, parseResponse and getCallback. Each override here forwards to the
 * older abstract method that a subclass implements: createRequest, parse or getListener.
 */
package com.aldelin.mobilelibrary.api;

import com.aldelin.mobilelibrary.error.ApiCallback;
import com.aldelin.mobilelibrary.error.ApiRequest;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The older name of ApiRequest, so that com.aldelin.mobilelibrary.error.ApiClient runs it too.
 */
public abstract class OKRequest<T> extends ApiRequest<T> {

	public enum METHOD {
		GET, POST
	}

	public abstract T parse(Response response) throws IOException;

	public abstract Request createRequest();

	public abstract ResponseListener<T> getListener();

	@Override
	public T parseResponse(Response response) throws IOException {
		return parse(response);
	}

	@Override
	public Request buildRequest() {
		return createRequest();
	}

	@Override
	public ApiCallback<T> getCallback() {
		// A ResponseListener is an ApiCallback, so it is handed to ApiClient unchanged.
		return getListener();
	}
}
