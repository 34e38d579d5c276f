package com.aldelin.mobile.library.framework.internet;

import com.squareup.okhttp.OkHttpClient;

/**
 * The older library's one okhttp client, with the members FileUtils calls.
 */
public class OkHttpClientManager {
	/**
	 * One client for all callers, so cancelTag reaches every request made through getClinet.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public static OkHttpClient getClinet() {
		return client;
	}

	/** Cancels the requests made with this tag. */
	public static void cancelTag(Object tag) {
		client.cancel(tag);
	}
}
