/*
 * Keeps one shared request configuration: a callback with its tags, a target action with its
 * parameters, and a wait dialog tied to the current activity. An init overload is called first to
 * bind the callback and tags to the single static instance, and then an execRequest overload is
 * called on the returned instance. The execRequest overloads turn resource ids into action strings
 * through URLManager and maps into NameValuePair lists through HttpUtils, then store the result on
 * that instance. The instance, the wait dialog and the GET/POST flag are static, so every caller
 * reads and overwrites the same state.
 */
package com.aldelin.mobile.library.framework.internet;

import android.content.DialogInterface;
import android.view.View;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.internet.component.HttpUtils;
import com.aldelin.mobile.library.framework.internet.component.NameValuePair;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.view.MobileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpExecutor {
	public static final int INVALID_TAG = -100;
	/**
	 * The single shared instance. Each init call overwrites its callback and tags, so two callers
	 * that configure it one after the other end up sharing the later settings.
	 */
	private static HttpExecutor executor = new HttpExecutor();
	/**
	 * One dialog for all requests. buildDialog replaces it only when it is absent or not showing,
	 * and dismissDialog clears it.
	 */
	private static WaitDialog waitDialog = null;
	private static boolean mUseGet = false; // get 还是post的方式
	private String actionURL = null;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private Callback callBack = null;
	private int[] tags = null;

	public interface OnMessageAcceptListener {
		void onResponseAccept(String json, int... tags);

		void onErrorResponseAccept(String err, int... tags);
	}

	public interface Callback {
		public void onResultAccept(String result, int... tags);

		public void onErrorResponseAccept(String err, int... tags);
	}

	/**
	 * This overload also resets mUseGet to false, so setUseGet must be called after it to take
	 * effect.
	 */
	public static HttpExecutor init(Callback callBack, int... tags) {
		executor.setCallback(callBack);
		executor.setTags(tags);
		mUseGet = false;
		return executor;
	}

	/**
	 * Binds the current activity's handler callback. It throws RuntimeException unless that
	 * activity is a MobileActivity, and unlike the other overload it leaves mUseGet as it was.
	 */
	public static HttpExecutor init(int... tags) {
		if (!(GlobalApplication.currentActivity instanceof MobileActivity))
			throw new RuntimeException(
					"The activity call HttpExector is not extends BaseActivity");
		// Varargs are null only when an explicit null array is passed. For example, init((int[])
		// null) stores the tags {-100}, while init() stores an empty array.
		if (tags == null) {
			tags = new int[] { INVALID_TAG };
		}
		executor.setCallback(((MobileActivity) GlobalApplication.currentActivity)
				.getHandlerCallback());
		executor.setTags(tags);
		return executor;
	}

	public static HttpExecutor getCurrentInstance() {
		return executor;
	}

	/**
	 * 记录请求地址,参数置空
	 * 
	 * @param action
	 */
	public void execRequest(String action) {
		execute(action, null, false);
	}

	/**
	 * 设置请求为get还是post <br>
	 * 
	 * @param useGet
	 */
	public static HttpExecutor setUseGet(boolean useGet) {
		// The flag is static, so it applies to the shared instance. Returning that instance allows
		// chaining.
		mUseGet = useGet;
		return executor;
	}

	@Deprecated
	public void execRequest(String action, Map<String, String> params) {
		// The map is converted by HttpUtils.constructParameter before it is stored.
		execute(action, HttpUtils.constructParameter(params), false);
	}

	@Deprecated
	public void execRequest(String action, Map<String, String> params,
			boolean ignoreLock) {
		execute(action, HttpUtils.constructParameter(params), ignoreLock);
	}

	@Deprecated
	public void execRequest(String action, List<NameValuePair> params) {
		execute(action, params, false);
	}

	@Deprecated
	public void execRequest(int actionResId) {
		// The resource id is resolved to a string resource through URLManager.getAction(int).
		execute(URLManager.getAction(actionResId), null, false);
	}

	@Deprecated
	public void execRequest(int actionResId, Map<String, String> params) {
		execute(URLManager.getAction(actionResId),
				HttpUtils.constructParameter(params), false);
	}

	@Deprecated
	public void execRequest(int actionResId, Map<String, String> params,
			boolean ignoreLock) {
		execute(URLManager.getAction(actionResId),
				HttpUtils.constructParameter(params), ignoreLock);
	}

	@Deprecated
	public void execRequest(int actionResId, List<NameValuePair> params) {
		execute(URLManager.getAction(actionResId), params, false);
	}

	@Deprecated
	private void execute(String action, List<NameValuePair> params,
			boolean ignoreLock) {
		// The call only records the action and the parameters on the shared instance.
		this.actionURL = action;
		this.params = params;
	}

	public void setCallback(Callback cb) {
		this.callBack = cb;
	}

	public void setTags(int... tags) {
		this.tags = tags;
	}

	public HttpExecutor builderProgressDialog(String msg) {
		buildDialog(msg);
		return this;
	}

	public HttpExecutor builderProgressDialog(int resId) {
		// The message is read from the current activity's resources, so an activity must be
		// current.
		String msg = GlobalApplication.currentActivity.getString(resId);
		buildDialog(msg);
		return this;
	}

	/**
	 * Returns true only when a new dialog was created. If a dialog is already showing, it is kept
	 * and msg is ignored.
	 */
	private boolean buildDialog(String msg) {
		boolean status = false;
		if (this == null) {
			ActivityUtils.showTip(
					"You must call init() before build progress dialog", true);
		} else {
			if (waitDialog == null || !waitDialog.isShowing()) {
				// Clicking the dialog's view dismisses it through dismissDialog.
				waitDialog = new WaitDialog(GlobalApplication.currentActivity,
						R.style.waitdialog, msg, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog();
							}
						});
				// Touches outside the dialog do not dismiss it; only the click listener or
				// dismissDialog does.
				waitDialog.setCanceledOnTouchOutside(false);
				// Every dismissal runs close() and prints the cancel notice.
				waitDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								close();
								System.out
										.println(" !!!!!!!!!!!! request is cance l!!!!!!!!!!!!!!!!!");
							}
						});

				status = true;

			}
		}
		return status;

	}

	private void showDialog() {
		// show() is skipped when the dialog is already visible, so repeated calls are harmless.
		if (waitDialog != null && !waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	private void dismissDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			// Clearing the reference lets the next buildDialog create a fresh dialog.
			waitDialog = null;
		}
	}

	public void close() {
	}
}
