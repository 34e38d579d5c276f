/*
 * Shows the signed-in user's paged lottery draw records and lets the user open the claim screen
 * for records not yet received. BaseListActivity drives paging through loadData. Each page is
 * fetched for the user's id and the current area's department number, and its rows or error go
 * back through handleData. An event carrying a record id marks that record as received in the
 * loaded list, which then keeps onItemClick from opening the claim screen for it.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ScoreLotteryRecordAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.LotteryRecordVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.LotteryRecordPageResponse;
import com.aldelin.linkage.event.IdHolder;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

import org.greenrobot.eventbus.Subscribe;

public class ScoreLotteryRecordListActivity extends
        BaseListActivity<LotteryRecordVo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setTitle(R.string.draw_record);
    }

    @Override
    protected BaseQuickAdapter<LotteryRecordVo, BaseViewHolder> initAdapter() {
        // Sets the text the empty view shows when a loaded list has no rows.
        mEmptyView.setEmptyStatus(R.string.not_winning);
        BaseQuickAdapter<LotteryRecordVo, BaseViewHolder> adapter = new ScoreLotteryRecordAdapter(mDataList);
        return adapter;
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        // page and pageSize come from the base list class and are passed through unchanged.
        loadPublicPageData(page, pageSize);
    }

    private void loadPublicPageData(int page, int pageSize) {
        ApiClient.findLotteryRecords(this, user.getId(), App.getApplication().getAreaSpecialEntity().departmentNo, null, page, pageSize, new GatewayCallback<LotteryRecordPageResponse>() {
            @Override
            public void onSuccess(LotteryRecordPageResponse response) {
                // A reply that arrives after the activity has begun finishing is dropped, so no
                // views are touched.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    onDataSuccess(response);
                } else {
                    // A failed response shows a toast and is passed to handleData so the list's
                    // loading state is cleared.
                    toastIfResumed(response.getErrorMessage());
                    handleData(null, response.errorInfo);
                }
            }

            @Override
            public void onError(RequestError errorInfo) {
                // Request errors reach handleData with no rows and, unlike a failed response,
                // without a toast.
                handleData(null, errorInfo);
            }
        });
    }

    /**
     * Hands the page's rows to handleData; its own isSuccess check sends a failed response there
     * as an error instead.
     */
    private void onDataSuccess(LotteryRecordPageResponse response) {
        if (response.isSuccess()) {
            handleData(response.response.getModule().rows, null);
        } else {
            handleData(null, response.errorInfo);
        }
    }

    /**
     * An IdHolder event changes nothing if the activity is finishing, selectedId is -1 or there is
     * no adapter. Otherwise every loaded record whose id matches gets receiveState 1 and
     * exchangeState 0, and then the whole list is redrawn.
     */
    @Subscribe
    public void onEventMainThread(IdHolder holder) {
        if (!isFinishing()) {
            if (holder.selectedId != -1 && mAdapter != null) {
                for (LotteryRecordVo model : mAdapter.getData()) {
                    if (model.lotteryRecord.id == holder.selectedId) {
                        model.lotteryRecord.receiveState = 1;
                        model.lotteryRecord.exchangeState = 0;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        LotteryRecordVo record = mAdapter.getData().get(position);
        // Only records with receiveState 0 open IdInformationActivity, which gets the "lottery"
        // tag plus the record id, goods type and shipping method.
        if (record.lotteryRecord.receiveState == 0) {
            IdInformationActivity.launchLottery(this, "lottery", record.lotteryRecord.id, record.lotteryRecord.goodsType, record.lotteryRecord.shippingMethod);
        }
    }
}
