package com.aldelin.mobilelibrary.error;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs ApiRequests off the main thread and hands the result to the request's callback on the
 * main thread.
 */
public class ApiClient {

	/**
	 * System property that points every *.gridlink.example address at another server, such as
	 * "http://127.0.0.1:8080"; without it the given addresses stay.
	 */
	public static final String SERVER_PROPERTY = "gridlink.server";

	/**
	 * Shared by every request, so all of them use one connection pool and dispatcher.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	/**
	 * Results are posted to the main thread through this handler.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static <T> void submit(ApiRequest<T> request) {
		submitWithDialog(request, null, false);
	}

	/**
	 * @param activity   the screen that waits for the result; may be null
	 * @param showDialog shows a wait dialog on the activity until the result comes back
	 */
	public static <T> void submitWithDialog(final ApiRequest<T> request, Activity activity, boolean showDialog) {
		final ProgressDialog dialog;
		if (showDialog && activity != null && !activity.isFinishing()) {
			// Shown only for an activity that is still alive. The dialog is cancelable, but
			// cancelling it doesn't stop the request, and the callback still runs.
			dialog = ProgressDialog.show(activity, null, "请稍候...", true, true);
		} else {
			dialog = null;
		}
		client.newCall(redirect(request.buildRequest())).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(request, dialog, null, new RequestError("网络连接失败", e));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Any status other than 2xx becomes an error before parsing.
					if (!response.isSuccessful()) {
						deliver(request, dialog, null, new RequestError("服务器错误 " + response.code()));
						return;
					}
					T result = request.parseResponse(response);
					// A null parse result is reported as an error, so onResponse never receives
					// null.
					if (result == null) {
						deliver(request, dialog, null, new RequestError("服务器返回为空"));
					} else {
						deliver(request, dialog, result, null);
					}
				} catch (Exception e) {
					// Any exception from parseResponse, checked or not, becomes a parse error.
					deliver(request, dialog, null, new RequestError("数据解析失败", e));
				} finally {
					// Closed on every path, including after a failed parse.
					response.close();
				}
			}
		});
	}

	private static Request redirect(Request request) {
		String server = System.getProperty(SERVER_PROPERTY);
		// Only hosts ending in ".gridlink.example" are moved; the bare domain itself isn't.
		if (server == null || !request.url().host().endsWith(".gridlink.example")) {
			return request;
		}
		HttpUrl target = HttpUrl.get(server);
		HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host())
				.port(target.port()).build();
		return request.newBuilder().url(url).build();
	}

	private static <T> void deliver(final ApiRequest<T> request, final ProgressDialog dialog,
			final T result, final RequestError error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Dismissed first, even when the callback is null.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ApiCallback<T> callback = request.getCallback();
				// With no callback, the result is dropped.
				if (callback == null) {
					return;
				}
				if (error != null) {
					callback.onError(error);
				} else {
					callback.onResponse(result);
				}
			}
		});
	}
}
