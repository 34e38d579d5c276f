/*
 * Shows a pull-to-refresh list of score entries that a ScoreModel loads. On the first onResume the
 * model is asked for load type 1. Pulling down also asks for type 1, and pulling up asks for type
 * 2, unless the model is busy. Every result comes back through the one callback set in initModel,
 * which hides the loading view and then either replaces the adapter's list or reports the model's
 * error. onCreate runs initModel before initView, so the model exists before any listener or
 * onResume can use it.
 */
package com.aldelin.linkage.view.module.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.LocalScoreListAdapter;
import com.aldelin.linkage.model.ScoreWrap;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

public class LocalScoreActivity extends UmBaseFragmentActivity {

	/**
	 * When true, dismissDialog posts a close event for the wait dialog and clears the flag, so one
	 * load posts that event at most once.
	 */
	private boolean bShowDialog;
	private ScoreModel model = null;
	private boolean firstLoad = true;

	private PullToRefreshListView mPullRefreshListView;
	private LocalScoreListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_score);
		setTitle("区县积分");
		onBack();
		initModel();
		initView();
	}

	/**
	 * Only a true argument starts a load; it always asks for type 1 and, unlike loadMore, does not
	 * check whether the model is idle.
	 */
	public void refresh(boolean bShowWaiting) {
		if (bShowWaiting) {
			model.loadData(1);
		}
	}

	@Override
	protected void onResume() {
		// firstLoad limits the automatic load to the first resume, so coming back from another
		// screen keeps the current list instead of reloading it.
		if (firstLoad) {
			firstLoad = false;
			refresh(true);
		}
		super.onResume();
	}

	private void loadMore(int loadType) {
		// A load that is still running is not doubled: the user gets a toast and the pull-up
		// indicator is released at once, because no callback will arrive for this pull.
		if (!model.isIdle()) {
			Toast.makeText(this, "正在加载数据", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
			return;
		}
		model.loadData(loadType);
	}

	private void initModel() {
		model = new ScoreModel(this);
		BdLoadDataCallBack<ScoreWrap> callback = new BdLoadDataCallBack<ScoreWrap>() {

			@Override
			public void callback(ScoreWrap result) {
				dismissDialog();
				mPullRefreshListView.showLoadingView(false);
				// A null result counts as a failure; the raw cast expects getList to hand back an
				// ArrayList.
				if (result != null) {
					adapter.setList((ArrayList) result.getList());
					adapter.notifyDataSetChanged();// 刷新
				} else {
					handleLoadDataFailed();
				}
			}

		};

		model.setLoadDataCallBack(callback);

	}

	private void dismissDialog() {
		if (bShowDialog) {
			bShowDialog = false;
			EventWaitDialog event = new EventWaitDialog();
			event.what = 0;
			EventDispatchManager.instance().postEvent(event);
		}
	}

	private void handleLoadDataFailed() {
		if (model != null) {
			int errorCode = model.getErrorCode();
			String msg = model.getErrorString();
			// The toast shows only when there is both an error code other than 0 and a non-empty
			// message, so a failure without details stays silent.
			if (errorCode != 0 && !"".equals(msg)) {
				ToastUtil.toast(this, msg, Toast.LENGTH_SHORT);
			}
		}
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);

		View emView = LayoutInflater.from(this).inflate(R.layout.item_empty,
				null);
		mPullRefreshListView.setEmptyView(emView);// 空数据

		View loadingView = LayoutInflater.from(this).inflate(
				R.layout.loading_data_view, null);
		mPullRefreshListView.setLoadingView(loadingView);// 加载数据

		// BOTH turns on pull-down and pull-up; onRefresh tells them apart with getCurrentMode.
		mPullRefreshListView.setMode(Mode.BOTH);

		adapter = new LocalScoreListAdapter(this);
		mPullRefreshListView.setAdapter(adapter);
		applyScrollListener();

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						String label = "上次刷新："
								+ StringUtils.SimpleDateFormat(new Date());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							refresh(true);
						}
						if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
							loadMore(2);
						}

						// The header is released after 1000 ms whatever the load state, so it does
						// not wait for the model's callback.
						mPullRefreshListView.postDelayed(new Runnable() {
							public void run() {
								refreshView.onRefreshComplete();
							}
						}, 1000);

					}
				});

	}

	private void applyScrollListener() {
		if (mPullRefreshListView != null) {
			// Images keep loading during a normal scroll and pause only while the list is
			// flinging.
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), false, true));
		}
	}
}
