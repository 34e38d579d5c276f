/*
 * Pages through the area ranking and shows it in AreaRankAdapter. BaseListActivity supplies page,
 * pageSize, mDataList and handleData. loadData asks findPointsStatisticsByUser for one page and
 * hands handleData either that page's rows or the error.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.AreaRankAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankPageResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * 区县积分：各区域的积分排行，由积分排行榜的表头打开
 */
public class AreaRankListActivity extends BaseListActivity<Rank> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setTitle(R.string.area_rank);
    }

    @Override
    protected BaseQuickAdapter<Rank, BaseViewHolder> initAdapter() {
        // The empty view's message is set here, before the list is shown.
        mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        return new AreaRankAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        ApiClient.findPointsStatisticsByUser(this, page, pageSize, new GatewayCallback<RankPageResponse>() {
            @Override
            public void onSuccess(RankPageResponse response) {
                // A reply that arrives after the screen closed is dropped.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    handleData(response.response.getModule().rows, null);
                } else {
                    // A server refusal is shown and also passed to handleData, so the list can
                    // show its error state.
                    toastIfResumed(response.getErrorMessage());
                    handleData(null, response.errorInfo);
                }
            }

            @Override
            public void onError(RequestError error) {
                // Request errors go only to handleData, without a toast.
                handleData(null, error);
            }
        });
    }
}
