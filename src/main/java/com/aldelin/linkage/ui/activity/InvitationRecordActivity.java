/*
 * Shows the signed-in user's invitation records as a paged list. The base list activity calls
 * loadData, which asks the API for the users this user invited, using the base class's current
 * page and page size. The page's rows, or the error on failure, are passed to handleData. The
 * success callback does nothing once the screen is finishing.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.RecordAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.UserBasicInfoPageResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.List;

/**
 * 邀请记录
 * 
 */
public class InvitationRecordActivity extends
		BaseListActivity<UserBasicInfo> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setTitle(getString(R.string.invitation_record));
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_listview_invitation_record;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected BaseQuickAdapter<UserBasicInfo, BaseViewHolder> initAdapter() {
		// The adapter is given mDataList from the base class rather than a list of its own.
		return new RecordAdapter(mDataList);
	}

	@Override
	protected void loadData() {
		// page and pageSize belong to the base class; this method only forwards them.
		loadPublicPageData(page, pageSize);
		
	}
	private void loadPublicPageData(int page, int rows) {
		// Page and size are widened to long because findInviteUsers takes them that way.
		ApiClient
		.findInviteUsers((Activity) InvitationRecordActivity.this, user.getId(),
				(long) page, (long) rows,
				new GatewayCallback<UserBasicInfoPageResponse>() {

					@Override
					public void onSuccess(UserBasicInfoPageResponse response) {
						// Skips the toast and list update when the screen is already closing.
						if (!isFinishing()) {
							// A failed response shows a toast and is passed to handleData so the
							// list's loading state is ended on this path too.
							if (response.isSuccess())
								onDataSuccess(response);
							else {
								toastIfResumed(response.getErrorMessage());
								handleData(null, response.errorInfo);
							}
						}
					}

					@Override
					public void onError(RequestError error) {
						// Request errors also go to handleData, so loading ends on this path.
						handleData(null, error);
					}
				});
	}
	private void onDataSuccess(UserBasicInfoPageResponse response) {
		if (response.isSuccess()) {
			// The module's rows are this page's users; handleData gets them with no error.
			List<UserBasicInfo> pointList = response.response
					.getModule().rows;
			handleData(pointList, null);
		} else {
			handleData(null, response.errorInfo);
		}
	}

}
