/*
 * Loads the followed users page by page; BaseListActivity supplies page, pageSize, mDataList and
 * handleData. loadData asks findMyAttentionList with the current user's id and passes either the
 * page's rows or the error to handleData. onItemClick reads the tapped row from the adapter and
 * opens that user's home page by id.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.AttentionAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttentionAndFansEntity;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.AttentionAndFansPageResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * Pages through the users the current user follows; a row opens that user's home page.
 */
public class AttentionListActivity extends BaseListActivity<AttentionAndFansEntity> {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needSession();
    setTitle(R.string.my_attention);
  }

  @Override protected BaseQuickAdapter<AttentionAndFansEntity, BaseViewHolder> initAdapter() {
    return new AttentionAdapter(mDataList);
  }

  @Override protected void loadData() {
    ApiClient.findMyAttentionList(this, user.getId(), page, pageSize,
        new GatewayCallback<AttentionAndFansPageResponse>() {

          @Override public void onSuccess(AttentionAndFansPageResponse response) {
            // The base callback runs first, before any result handling.
            super.onSuccess(response);
            // A reply after closing is dropped.
            if (!isFinishing()) {
              if (response.isSuccess()) {
                handleData(response.response.getModule().rows, null);
              } else {
                // The error goes to the list first, then is shown as a toast.
                handleData(null, response.errorInfo);
                toastIfResumed(response.getErrorMessage());
              }
            }
          }

          @Override public void onError(RequestError error) {
            // Request errors reach only the list's error handling.
            handleData(null, error);
          }
        });
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // The base item-click handling runs before the home page opens.
    super.onItemClick(adapter, view, position);
    // The row comes from the adapter's data at the tapped position; a null row opens nothing.
    AttentionAndFansEntity entity = mAdapter.getData().get(position);
    if (entity != null) {
      UserHomePageActivity.start(this, entity.id);
    }
  }
}
