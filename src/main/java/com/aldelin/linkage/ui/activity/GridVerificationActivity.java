/*
 * Acts as a holding screen that decides where the user goes next in the grid application flow.
 * onCreate calls loadGridInfo, which times the dispatch request from start to reply and hands the
 * outcome to setTimerTask. That method keeps the screen up for at least two seconds. After that,
 * either loadNextPage routes to the apply, member info or application result screen and closes
 * this one, or showErrorView shows the error panel. mError carries the message from setTimerTask
 * to the posted runnableUi, and onDestroy cancels both the timer and any pending post.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.GridApply;
import com.aldelin.linkage.api.entity.GridDispatch;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GridDispatchResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GridVerificationActivity extends ActionBarActivity {
	/**
	 * Minimum time, in milliseconds, that the screen stays up before it acts on the reply.
	 */
	private static final long DELAYED_INTERVAL = 2 * 1000;
	private LinearLayout dataView;
	private LinearLayout notData;
	private TextView textError;
	private GridDispatch mData;
	private Timer mTime = new Timer();
	/**
	 * Request start and reply timestamps; their difference is how long the request took.
	 */
	private long mRequestFrontTime;
	private long mRequestBackTime;
	private Handler mHandler = new Handler();
	private String mError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setContentView(R.layout.activity_grid_verification);
		setTitle(R.string.apply_participant);
		initView();
		loadGridInfo();
	}

	private void initView() {
		dataView = (LinearLayout) findViewById(R.id.data_layout);
		notData = (LinearLayout) findViewById(R.id.ll_reload);
	}

	private void loadGridInfo() {
		mRequestFrontTime = System.currentTimeMillis();
		if (NetworkUtils.isNetworkAvailable(this)) {
			ApiClient.gridParticipantDispatch(null, user.getMobile(),
					new GatewayCallback<GridDispatchResponse>() {

						@Override
						public void onSuccess(GridDispatchResponse result) {
							if (!isFinishing()) {
								mRequestBackTime = System.currentTimeMillis();
								if (result.isSuccess()) {
									mData = result.response.getModule();
									setTimerTask(true, null);
								} else {
									setTimerTask(false, result.getErrorMessage());
								}
							}
						}

						@Override
						public void onError(RequestError error) {
							super.onError(error);
							if (!isFinishing()) {
								mRequestBackTime = System.currentTimeMillis();
								setTimerTask(false, error.getErrorMessage());
							}
						}
					});
		} else {
			// When offline, the reply time is stamped immediately, so nearly the whole two-second
			// wait still applies.
			mRequestBackTime = System.currentTimeMillis();
			setTimerTask(false,
					getString(R.string.errcode_network_unavailable));
		}
	}

	private void setTimerTask(final boolean isFlag, String error) {
		mError = error;
		// If 2000 ms or more have passed, the result is handled at once. Otherwise the remaining
		// time is waited out: a reply after 500 ms schedules the action 1500 ms later.
		if (mRequestBackTime - mRequestFrontTime >= DELAYED_INTERVAL) {
			if (isFlag) {
				loadNextPage();
			} else {
				showErrorView(mError);
			}
		} else {
			mTime.schedule(new TimerTask() {

				@Override
				public void run() {
					if (isFlag) {
						loadNextPage();
					} else {
						// The TimerTask runs on the Timer's background thread, so the error view
						// is shown by posting to the Handler, which was created on the main thread
						// along with the activity.
						mHandler.post(runnableUi);
					}
				}
			}, DELAYED_INTERVAL - (mRequestBackTime - mRequestFrontTime));
		}
	}

	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			showErrorView(mError);
		}
	};

	private void loadNextPage() {
		// No record, no approval status, or a record with isDeleted set to 1 sends the user back
		// to apply again.
		if (mData == null || mData.approvalStatus == null
				|| mData.isDeleted == 1) {
			GridApplyActivity.launch(this, false);
		} else {
			// Status 1 clears the user's locally saved application and opens the member card.
			// Status 0 or 2 opens the result screen with the status and the remark. Any other
			// status opens nothing.
			if (mData != null && mData.approvalStatus.intValue() == 1) {
				clearLocalSace();
				Intent intent = new Intent(this, GridMemberInfoActivity.class);
				startActivity(intent);
			} else if (mData != null
					&& (mData.approvalStatus.intValue() == 0 || mData.approvalStatus
							.intValue() == 2)) {
				GridApplyResultActivity.launch(this, mData.approvalStatus,
						mData.remark);
			}
		}
		// Every path closes this screen, whether or not another screen was opened.
		finish();
	}

	/**
	 * 从本地保存的网格申请列表中移除当前用户的记录
	 */
	private void clearLocalSace() {
		List<GridApply> arrayList = loadSharedPreferences();
		boolean isSave = false;
		if (!CollectionUtils.isEmpty(arrayList)) {
			for (GridApply item : arrayList) {
				// Removes only the first entry whose mobile matches the user's, and leaves the
				// loop right after the removal.
				if (user.getMobile().equals(item.mobile)) {
					arrayList.remove(item);
					isSave = true;
					break;
				}
			}
		}
		// The preferences are rewritten only when an entry was removed; commit writes them
		// synchronously.
		if (isSave) {
			SharedPreferences mSharedPreferences = this.getSharedPreferences(
					"personal_grid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("key_grid_apply_list",
					new Gson().toJson(arrayList));
			editor.commit();
		}
	}

	private List<GridApply> loadSharedPreferences() {
		Gson gson = new Gson();
		List<GridApply> list = new ArrayList<GridApply>();
		SharedPreferences mSharedPreferences = this.getSharedPreferences(
				"personal_grid", Context.MODE_PRIVATE);
		String userStr = mSharedPreferences.getString("key_grid_apply_list",
				null);

		// A missing key gives an empty list. Stored data is a JSON array of GridApply under
		// key_grid_apply_list in the personal_grid preferences.
		if (userStr != null) {
			list = gson.fromJson(userStr, new TypeToken<List<GridApply>>() {
			}.getType());
		}
		return list;
	}

	private void showErrorView(String msg) {
		toastIfResumed(msg);
		dataView.setVisibility(View.GONE);
		notData.setVisibility(View.VISIBLE);
		textError = (TextView) findViewById(R.id.tv_error);
		textError.setText(msg);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and removing runnableUi stop a delayed step from running after the
		// activity is destroyed.
		mTime.cancel();
		mHandler.removeCallbacks(runnableUi);
		super.onDestroy();
	}
}
