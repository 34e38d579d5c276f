/*
 * Shows the user's past feedback as a paged list. The base list screen calls loadData with its
 * current page and page size, and the request is keyed by the user's mobile number. Each outcome
 * goes back through handleData as either the page's rows or an error. Tapping a row opens the
 * detail screen for that feedback's id.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.RankAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.HisFeedBackVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.HisFeedBackPageResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

public class HisFeedBackListActivity extends BaseListActivity<HisFeedBackVo>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setTitle(R.string.feed_back);
	}

	@Override
	protected BaseQuickAdapter<HisFeedBackVo, BaseViewHolder> initAdapter() {
		return new RankAdapter(mDataList);
	}

	@Override
	protected void loadData() {
		loadPublicPageData(page, pageSize);
	}

	/**
	 * 获取反馈历史列表
	 */
	private void loadPublicPageData(int page, int pageSize) {
		ApiClient.findFeedbackList(this, user.getMobile(), page, pageSize, new GatewayCallback<HisFeedBackPageResponse>() {
			@Override
			public void onSuccess(HisFeedBackPageResponse response) {
				// Responses that arrive after the screen has started finishing are dropped. A
				// failed response still reaches handleData with its error, alongside the toast.
				if (!isFinishing()) {
					if (response.isSuccess()) {
						onDataSuccess(response);
					} else {
						toastIfResumed(response.getErrorMessage());
						handleData(null, response.errorInfo);
					}
				}
			}

			@Override
			public void onError(RequestError error) {
				handleData(null, error);
			}
		});

	}

	private void onDataSuccess(HisFeedBackPageResponse response) {
		if (response.isSuccess()) {
			handleData(response.response.getModule().rows, null);
		} else {
			handleData(null, response.errorInfo);
		}
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		super.onItemClick(adapter, view, position);
		// The position indexes the adapter's current data, and the detail screen is started with
		// the nested userFeedBack id.
		HisFeedBackListDetailActivity.start(this,mAdapter.getData().get(position).userFeedBack.id);
	}
}
