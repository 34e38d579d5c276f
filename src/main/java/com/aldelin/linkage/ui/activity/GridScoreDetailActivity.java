/*
 * Lists the score records of one grid, with the user's total score shown as a list header. launch
 * puts the grid id in the intent, and onCreate reads it before anything else. When the base list
 * asks for data, loadScore first fetches the user's dispatch record to set the header and the
 * empty-list message. Only after that reply succeeds does loadPublicPageData request the current
 * page of records, passing the rows or the error to handleData.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.GridScoreAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.GridParticipantScore;
import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GridDispatchResponse;
import com.aldelin.linkage.api.response.GridParticipantScorePageResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

import java.text.DecimalFormat;

public class GridScoreDetailActivity extends
		BaseListActivity<GridParticipantScore> {

	private long mGridId;
	private double mUserScore;
	private View headerView;
	private TextView tvScore;

	/**
	 * Callers pass the grid id under the grid_id extra, which processIntent reads back.
	 */
	public static void launch(Activity activity, long gridId) {
		Intent intent = new Intent(activity, GridScoreDetailActivity.class);
		intent.putExtra("grid_id", gridId);
		activity.startActivity(intent);
	}

	private void processIntent(Intent intent) {
		// A missing extra gives a grid id of 0.
		mGridId = intent.getLongExtra("grid_id", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The grid id and the session requirement are set before super.onCreate runs the base list
		// setup.
		processIntent(getIntent());
		needSession();
		super.onCreate(savedInstanceState);
		setTitle(R.string.grid_score_detail);
		initView();
	}

	@Override
	protected BaseQuickAdapter<GridParticipantScore, BaseViewHolder> initAdapter() {
		GridScoreAdapter adapter = new GridScoreAdapter(this.mDataList);
		// Lets the header and the empty view show together, so the score header stays visible even
		// when there are no rows.
		adapter.setHeaderAndEmpty(true);
		return adapter;
	}

	@Override
	protected void loadData() {
		loadScore();

	}

	private void initView() {
		// Inflated without a parent; it only appears once loadScore attaches it through
		// setHeaderView.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_score_detail_header, null);
		tvScore = (TextView) headerView.findViewById(R.id.tv_score_number);
	}

	private void loadScore() {
		ApiClient.gridParticipantDispatch(null, user.getMobile(),
				new GatewayCallback<GridDispatchResponse>() {

					@Override
					public void onSuccess(GridDispatchResponse result) {
						if (!isFinishing()) {
							if (result.isSuccess()) {
								// With no module the header shows 0, but mUserScore keeps its
								// earlier value (0.0 on the first load), and that value still
								// decides the branch below.
								if (result.response.getModule() == null) {
									tvScore.setText(String.valueOf(0));
								} else {
									mUserScore = result.response.getModule().integral;
									DecimalFormat df = new DecimalFormat("0.0");
									tvScore.setText(df.format(mUserScore));
								}
								// A positive score attaches the header and uses one empty-list
								// message; a score of zero or less leaves the header off and shows
								// the no-grid message.
								if (mUserScore > 0) {
									mAdapter.setHeaderView(headerView);
									mEmptyView
											.setEmptyStatus(R.string.lazy_refresh_no_data_area);
								} else {
									mEmptyView
											.setEmptyStatus(R.string.grid_no_data);
								}
								// Uses the page and pageSize the base list currently holds. A
								// failed score request ends the load before this point.
								loadPublicPageData(page, pageSize);
							} else {
								handleError(result.errorInfo);
							}
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						handleError(error);
					}
				});
	}

	private void loadPublicPageData(int page, int pageSize) {
		ApiClient.findGridParticipantScore(this, mGridId, page, pageSize,
				new GatewayCallback<GridParticipantScorePageResponse>() {

					@Override
					public void onSuccess(GridParticipantScorePageResponse result) {
						if (!isFinishing()) {
							if (result.isSuccess()) {
								PageEntity<GridParticipantScore> module = result.response
										.getModule();
								// A successful reply with no module passes nothing to handleData.
								if (module != null) {
									handleData(module.rows, null);
								}
							} else {
								loadFinish(result.getErrorMessage());
								handleData(null, result.errorInfo);
							}
						}
					}

					@Override
					public void onError(RequestError error) {
						handleData(null, error);
						loadFinish(error.getErrorMessage());
					}

				});
	}

	/**
	 * Shows a toast only for a non-empty message, and only while the screen is resumed.
	 */
	private void loadFinish(String failedMessage) {
		if (!TextUtils.isEmpty(failedMessage)) {
			toastIfResumed(failedMessage);
		}
	}
}
