package com.aldelin.mobilelibrary.error;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A request that ApiClient can run: it builds the okhttp3 request, parses the response and names
 * the callback that gets the result.
 */
public abstract class ApiRequest<T> {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Runs on okhttp's thread; a null return or any exception reaches the callback as an error.
	 */
	public abstract T parseResponse(Response response) throws IOException;

	public abstract Request buildRequest();

	public abstract ApiCallback<T> getCallback();
}
