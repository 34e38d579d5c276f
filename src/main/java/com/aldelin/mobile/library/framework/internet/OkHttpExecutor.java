/*
 * Runs HTTP requests through OkHttpClientManager, both synchronously through static methods and
 * asynchronously through instance methods. Every method resolves the action with
 * URLManager.getRealUrl. The synchronous methods send form POSTs, GETs or JSON POSTs and map
 * failures to ErrorConstants text. An execute call checks the network and can post an
 * EventWaitDialog that shows a wait dialog. It then sends the request in one of three ways: as
 * JSON when GlobalConstant.use_json_params is set, as form pairs otherwise, or as a GET. It
 * reports the outcome to a HttpExecutor.Callback together with the caller's tags and dismisses the
 * dialog afterwards.
 */
package com.aldelin.mobile.library.framework.internet;

import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.aldelin.mobile.library.ErrorConstants;
import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.framework.internet.component.HttpUtils;
import com.aldelin.mobile.library.framework.internet.component.OkNameValuePair;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.log.AldelinLog;
import com.aldelin.mobile.library.util.GlobalConstant;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.Utils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class OkHttpExecutor {
	private final String TAG = "OkHttpExecutor";
	public interface OnMessageAcceptListener {
		void onResponseAccept(String json, int... tags);

		void onErrorResponseAccept(String err, int... tags);
	}

	public static final int INVALID_TAG = -100;
	/**
	 * Created eagerly. getInstance is synchronized and recreates the instance only if this field
	 * is null.
	 */
	private static OkHttpExecutor executor = new OkHttpExecutor();

	public static synchronized OkHttpExecutor getInstance() {
		if (executor == null) {
			executor = new OkHttpExecutor();
		}
		return executor;
	}

	/**
	 * 同步请求方法
	 * 
	 * @return 返回类型为JSON字符串
	 */
	public static String syncRequest(String action, BasicNameValuePair... params) {
		// The request carries a null tag.
		return syncRequest(action, null, params);
	}

	/**
	 * Unlike OkHttpComment.access, this method does no network check, so when offline the failure
	 * is returned as error JSON instead of null.
	 */
	public static String syncRequest(String action, Object tag, BasicNameValuePair... params) {
		String url = URLManager.getRealUrl(action);
		String result = null;
		try {
			result = OkHttpClientManager.parseResponse(OkHttpClientManager
					.getInstance().getPostDelegate()
					.post(url, tag, null, params));

		} catch (ConnectException e) {
			e.printStackTrace();

			// ConnectException is caught before IOException, its superclass, so it maps to 100000.
			result = ErrorConstants.getErrJson(100000);

		} catch (IOException e) {
			e.printStackTrace();
			result = ErrorConstants.getErrJson(100001);
			String msg = e.getMessage();

			// A message containing "Canceled" replaces 100001 with 100003.
			if ((msg != null) && (msg.contains("Canceled"))) {

				result = ErrorConstants.getErrJson(100003);

			}
		} catch (Exception e) {
			e.printStackTrace();
			result = ErrorConstants.getErrJson(1000000);
		}
		if (Debug.debug) {

			String _action = AldelinLog.getPostParam(url, params, "post");

			String msg = _action + "\n" + result;

			AldelinLog.net(msg);
		}
		return result;
	}

	public static String syncRequestByGet(String action) {
		// Sends no tag and no extra headers.
		return syncRequestByGet(action, null, null);
	}

	public static String syncRequestByGet(String action, Object tag) {
		return syncRequestByGet(action, tag, null);
	}

	/**
	 * The headers map goes to the GET delegate. The debug log shows only the URL and the result.
	 */
	public static String syncRequestByGet(String action, Object tag,Map<String, String> headers) {
		String url = URLManager.getRealUrl(action);
		String result = null;
		try {
			result = OkHttpClientManager.parseResponse(OkHttpClientManager
					.getInstance().getGetDelegate()
					.get(url, tag, headers));

		} catch (ConnectException e) {
			e.printStackTrace();

			result = ErrorConstants.getErrJson(100000);

		} catch (IOException e) {
			e.printStackTrace();
			result = ErrorConstants.getErrJson(100001);
			String msg = e.getMessage();
			
			if ((msg != null) && (msg.contains("Canceled"))) {

				result = ErrorConstants.getErrJson(100003);

			}
		} catch (Exception e) {
			e.printStackTrace();
			result = ErrorConstants.getErrJson(1000000);
		}
		if (Debug.debug) {

			String msg = url + "\n" + result;

			AldelinLog.net(msg);
		}
		return result;
	}
	
	public static String syncRequestWithMediaType(String action, String json) {
		return syncRequestWithMediaType(action, null, json);
	}
	
	public static String syncRequestWithMediaType(String action, Object tag, String json){
		String url = URLManager.getRealUrl(action);
		String result=null;
		try {
			// The JSON string is sent as the body with OkHttpClientManager.JSON as its media type.
			// Any exception leaves result null rather than error JSON, so callers must handle
			// null.
			result = OkHttpClientManager.parseResponse(OkHttpClientManager.getInstance().getPostDelegate()
					.postWithMediaType(url, json, OkHttpClientManager.JSON, tag, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Response syncRequestWithMediaType2(String action, String json) {
		return syncRequestWithMediaType2(action, null, json);
	}
	
	public static Response syncRequestWithMediaType2(String action, Object tag, String json){
		String url = URLManager.getRealUrl(action);
		Response response=null;
		try {
			// Returns the unparsed Response, or null if an exception was thrown.
			response = OkHttpClientManager.getInstance().getPostDelegate().postWithMediaType(url, json, OkHttpClientManager.JSON, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public void execRequest(String action, Map<String, String> params,
			String dialogMsg, HttpExecutor.Callback cb, boolean useGet, Object okTag,
			int... tags) {
		execute(action, HttpUtils.constructParameter2(params), dialogMsg, cb,
				useGet, okTag, tags);
	}

	public void execRequest(int actionResId, String dialogMsg, HttpExecutor.Callback cb,
			boolean useGet, Object okTag, int... tags) {
		// An empty list, rather than null, keeps params.size() valid on the POST path.
		execute(URLManager.getAction(actionResId),
				new ArrayList<OkNameValuePair>(), dialogMsg, cb, useGet,
				okTag, tags);
	}

	public void execRequest(int actionResId, Map<String, String> params,
			String dialogMsg, HttpExecutor.Callback cb, boolean useGet, Object okTag,
			int... tags) {
		execute(URLManager.getAction(actionResId),
				HttpUtils.constructParameter2(params), dialogMsg, cb, useGet,
				okTag, tags);
	}

	public void execute(String action_, final List<OkNameValuePair> params,
			String msg, final HttpExecutor.Callback callBack, final boolean mUseGet,
			Object okTag, final int... tags) {

		// Without a network nothing happens: no dialog is shown and the callback is never called.
		if (Utils.valiteNetwork(GlobalApplication.currentActivity)) {
			final String action = URLManager.getRealUrl(action_);

			boolean bShowDialog = false;
			// A non-empty message posts a show event (what = 1). The flag records this so that
			// only requests that opened a dialog post the hide event later.
			if (!StringUtils.isEmpty(msg)) {
				bShowDialog = true;
				EventWaitDialog event = new EventWaitDialog();
				event.what = 1;
				event.msg = msg;
				EventDispatchManager.instance().postEvent(event);
			}
			// The anonymous callback can capture only final locals, so the flag is copied here.
			final boolean bbShowDialog = bShowDialog;
			OkHttpClientManager.ResultCallback<String> mResultCallback = new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					// ConnectException and other IOExceptions become plain messages from
					// getErrMsg, but a "Canceled" IOException becomes the JSON from
					// getErrJson(100003). Any other exception passes its raw message, which may be
					// null.
					String msg = e.getMessage();
					if (callBack != null) {
						if (e instanceof java.net.ConnectException) {
							msg = ErrorConstants.getErrMsg(100000);
						} else if (e instanceof IOException) {

							msg = ErrorConstants.getErrMsg(100001);

							String msg_ = e.getMessage();

							if ((msg_ != null) && (msg_.contains("Canceled"))) {

								msg = ErrorConstants.getErrJson(100003);

							}

						}
						// If no callback was given, the error only reaches the debug log.
						callBack.onErrorResponseAccept(msg, tags);
					}

					if (bbShowDialog) {
						dismissDialog();
					}

					if (Debug.debug) {

						String __action = action;

						if (!mUseGet) {

							// On the POST path params must be non-null here. For a GET, only the
							// URL is logged.
							OkNameValuePair[] nameValuePairs = new OkNameValuePair[params
									.size()];
							nameValuePairs = params.toArray(nameValuePairs);
							__action = AldelinLog.getPostParam(__action,
									nameValuePairs, "post");
						}
						String _msg = __action + "\n" + msg;

						AldelinLog.net(_msg);
					}

				}

				@Override
				public void onResponse(String response) {

					if (callBack != null) {
						// The callback receives the response before the hide event is posted.
						callBack.onResultAccept(response, tags);
					}
					if (bbShowDialog) {
						dismissDialog();
					}
					if (Debug.debug) {

						String __action = action;
						if (!mUseGet) {
							OkNameValuePair[] nameValuePairs = new OkNameValuePair[params
									.size()];
							nameValuePairs = params.toArray(nameValuePairs);
							__action = AldelinLog.getPostParam(__action,
									nameValuePairs, "post::");
						} else {

							__action += "::get::";
						}
						String msg = __action + "\n" + response;

						AldelinLog.net(msg);

					}

				}

			};

			if (!mUseGet) {

				// On the POST path params must not be null, or size() throws NullPointerException.
				OkNameValuePair[] nameValuePairs = new OkNameValuePair[params
						.size()];

				nameValuePairs = params.toArray(nameValuePairs);

				// The global flag chooses a JSON body built from the pairs over a form-encoded
				// body.
				if (GlobalConstant.use_json_params) {
					String json = OkHttpClientManager
							.format2JSONFromParams(nameValuePairs);

					if (Debug.debug) {
						android.util.Log.e(TAG, action + "\n" + json);
					}

					OkHttpClientManager
							.getInstance()
							.getPostDelegate()
							.postAsynWithMediaType(action, json,
									OkHttpClientManager.JSON, mResultCallback,
									okTag, null);

				} else {

					OkHttpClientManager.postAsyn(action, mResultCallback, okTag, null,
							nameValuePairs);

				}

			} else {
				// A GET sends no params, so any query must already be part of the action.
				OkHttpClientManager.getAsyn(action, mResultCallback, okTag, null);
			}

		}

	}

	private void dismissDialog() {
		EventWaitDialog event = new EventWaitDialog();
		// what = 0 asks the listener to hide the wait dialog shown by what = 1.
		event.what = 0;
		EventDispatchManager.instance().postEvent(event);
	}

}
