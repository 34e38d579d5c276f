/*
 * Sends synchronous POST requests through OkHttpClientManager from a single shared instance and
 * returns the response text. An access call first checks the network, then resolves the action
 * with URLManager.getRealUrl and converts the parameters to an OkNameValuePair array. It posts the
 * request, parses the response, and maps each kind of failure to an error JSON string from
 * ErrorConstants. When Debug.debug is set, the request and its result are logged. Static helpers
 * turn parameter lists into JSON and exceptions into readable messages, and processResponse reads
 * and logs a response body.
 */
package com.aldelin.mobile.library.framework.internet;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.aldelin.mobile.library.ErrorConstants;
import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.internet.component.HttpUtils;
import com.aldelin.mobile.library.framework.internet.component.NameValuePair;
import com.aldelin.mobile.library.framework.internet.component.OkNameValuePair;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.log.AldelinLog;
import com.aldelin.mobile.library.util.GlobalHttpSetting;
import com.aldelin.mobile.library.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpComment {
	public static final String SCHEME = "http";
	/**
	 * Parsed once, when the class is loaded, from the port setting string. A non-numeric value
	 * throws NumberFormatException during class initialization.
	 */
	public static int PORT = Integer.valueOf(GlobalHttpSetting
			.getRemoteHostPort());
	public static final String TAG = "htmlAccess";
	public static String COOKIE = null;
	private static final long IDLE_TIME = 5;

	/**
	 * Holds 1 after lock() and 0 after unlock(). Only those two methods write it.
	 */
	private AtomicInteger mLock; // 防止多同,多个线程同时请求服务器资源

	private static boolean mIsErrorCaught = false;
	/**
	 * Created eagerly. badmashInstance replaces it.
	 */
	private static OkHttpComment mRequest = new OkHttpComment();

	/***
	 * 单例生成OkHttpComment的唯一的实例
	 */
	private OkHttpComment() {
		mLock = new AtomicInteger(0);
	}

	/***
	 * 获取OkHttpComment的唯一实例
	 * 
	 * @return OkHttpComment
	 */
	public static OkHttpComment Instance() {
		return mRequest;
	}

	public static OkHttpComment badmashInstance() {
		// Swaps in a fresh instance whose lock is 0. References taken earlier from Instance()
		// still point to the old object.
		mRequest = new OkHttpComment();
		return mRequest;
	}

	public static class StatusCode {
		public static final int OK = 200;
		public static final int MOVE_TEMPORARILY = 302;
		public static final int UNAVAILIABLE = 505;
		public static final int NOT_FOUND = 404;
		public static final int BAD_REQUEST = 400;
		public static final int SERVIER_EXCEPTION = 500;
		public static final int NOT_IMPLEMENTED = 502;
	}

	public static class HttpCharset {
		public static final String UTF_8 = "utf-8";
	}

	public synchronized OkHttpClient getHttpClient() {
		// The client comes from OkHttpClientManager. The synchronized keyword guards only this
		// instance's monitor.
		return OkHttpClientManager.getClinet();
	}

	public void lock() {
		mLock.set(1);
	}

	public void unlock() {
		mLock.set(0);
	}

	public String access(String action) {
		// The cast selects the (String, List, Object) overload, so false is boxed into a Boolean
		// and passed as the request tag.
		return access(action, (List<OkNameValuePair>) null, false);
	}

	public String access(String action, Map<String, String> parameters) {
		List<OkNameValuePair> params = HttpUtils
				.constructParameter2(parameters);
		return access(action, params, null);
	}

	public String access(String action, Map<String, String> parameters,
			Object tag) {
		List<OkNameValuePair> params = HttpUtils
				.constructParameter2(parameters);
		return access(action, params, tag);
	}

	public String access(String action, List<OkNameValuePair> query, Object tag) {

		String result = null;

		// When the network check fails, no request is sent and null is returned.
		if (Utils.valiteNetwork(GlobalApplication.currentActivity)) {

			// The array has length 0 when query is null, so the post call always receives a
			// non-null array.
			OkNameValuePair[] mNameValuePairs = new OkNameValuePair[query == null ? 0
					: query.size()];

			if (query != null) {
				mNameValuePairs = query.toArray(mNameValuePairs);
			}

			String url = URLManager.getRealUrl(action);

			try {
				// The call blocks the calling thread until the response is read or an exception is
				// thrown.
				result = OkHttpClientManager.parseResponse(OkHttpClientManager
						.getInstance().getPostDelegate()
						.post(url, tag, null, mNameValuePairs));

			} catch (ConnectException e) {
				e.printStackTrace();

				// ConnectException is a subclass of IOException, so it must be caught first to map
				// to 100000 rather than 100001.
				result = ErrorConstants.getErrJson(100000);

			} catch (IOException e) {
				e.printStackTrace();
				result = ErrorConstants.getErrJson(100001);
				String msg = e.getMessage();

				// A "Canceled" message overrides the generic IO error: for example, an
				// IOException("Canceled") yields the JSON for 100003.
				if ((msg != null) && (msg.contains("Canceled"))) {

					result = ErrorConstants.getErrJson(100003);

				}
			} catch (Exception e) {
				e.printStackTrace();
				result = ErrorConstants.getErrJson(1000000);
			}

			// Both the posted parameters and the result, or the error JSON, are logged.
			if (Debug.debug) {

				String _action = AldelinLog.getPostParam(url,
						mNameValuePairs, "post");

				String msg = _action + "\n" + result;

				AldelinLog.net(msg);
			}

		}

		return result;

	}

	/**
	 * 将@NameValuePair 转化成Json字符串
	 */

	public static String format2JSONFromParams(List<NameValuePair> params) {
		JSONObject jsonObject = new JSONObject();
		for (NameValuePair nvp : params) {
			try {
				// For duplicate names, the later value overwrites the earlier one. A pair whose
				// put throws JSONException is left out, and a null list throws
				// NullPointerException.
				jsonObject.put(nvp.getName(), nvp.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	@Deprecated
	public String accessByGet(String action, Object tag) {
		if (Utils.valiteNetwork(GlobalApplication.currentActivity)) {
			// The request is a synchronous GET through OkHttpExecutor. The tag is not passed on.
			return OkHttpExecutor.syncRequestByGet(action);
		} else {
			return null;
		}

	}

	/**
	 * 处理接口调用过程中出现的异常,并生产有意义的异常信息
	 * 
	 * @param e
	 */

	public static String processException(Exception e) {
		// SocketTimeoutException and UnsupportedEncodingException are tested before IOException
		// because both extend it. A timeout gives the http_conn_timeout text, any other
		// IOException gives only its own message, and everything else gives the
		// error_request_exception text directly followed by the message.
		String msg = e instanceof SocketTimeoutException ? Utils
				.getString(R.string.http_conn_timeout)
				: (e instanceof UnsupportedEncodingException) ? Utils
						.getString(R.string.http_encode_unsupport) + ":"
						+ e.getLocalizedMessage() : (e instanceof IOException) ? e
						.getLocalizedMessage()
						: Utils.getString(R.string.error_request_exception)
								+ e.getLocalizedMessage();
		return msg;
	}

	public void closeUselessConnection() {
	}

	public static boolean isErrorCaught() {
		return mIsErrorCaught;
	}

	public String processResponse(Response response) {
		String responseStr = null;
		// The body is read through HttpUtils and logged at error level under TAG before it is
		// returned.
		responseStr = HttpUtils.getResponseBodyAsString(response);

		android.util.Log.e(TAG, "\n" + responseStr);
		return responseStr;
	}

	public void shutdown() {
	}

}
