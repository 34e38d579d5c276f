/*
 * Lists the current user's lottery records for the area's department, one page at a time.
 * BaseListFragment's loadData passes page and pageSize through loadPageData to loadPublicPageData.
 * That method calls ApiClient.findLotteryRecords with the user id, the department number and a
 * fixed "1" argument. Successful rows go to handleData. Failed responses and request errors go to
 * handleError. Responses that arrive while the host is finishing are ignored.
 */
package com.aldelin.linkage.ui.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ScoreLotteryRecordAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.LotteryRecordVo;
import com.aldelin.linkage.api.response.LotteryRecordPageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.mobilelibrary.error.RequestError;

public class ScoreLotteryRecordFragment extends BaseListFragment<LotteryRecordVo> {

    @Override
    protected BaseQuickAdapter<LotteryRecordVo, BaseViewHolder> initAdapter()
    {
        // The adapter is built on the base class's shared mDataList, so rows added by handleData
        // show up in it.
        ScoreLotteryRecordAdapter adapter = new ScoreLotteryRecordAdapter(mDataList);
        this.mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        return adapter;
    }

    @Override
    protected void loadData()
    {
        loadPageData(page, pageSize);
    }

    /**
     * Only forwards the counters unchanged; the request itself is built in loadPublicPageData.
     */
    private void loadPageData(int pageIndex, int onePageSize)
    {
        loadPublicPageData(pageIndex, onePageSize);
    }

    private void loadPublicPageData(int page, int pageSize)
    {
        ApiClient.findLotteryRecords(getActivity(), user.getId(), App.getApplication().getAreaSpecialEntity().departmentNo, "1",
                page, pageSize, new GatewayCallback<LotteryRecordPageResponse>() {

                    @Override
                    public void onSuccess(LotteryRecordPageResponse data)
                    {
                        // A late response on a finishing screen would otherwise update a list that
                        // is being torn down.
                        if (isFinishing())
                        {
                            return;
                        }

                        if (data.isSuccess())
                        {
                            // On success the rows come from the response module; an empty page
                            // still goes through handleData.
                            handleData(data.response.getModule().rows, null);
                        }
                        else
                        {
                            handleError(data.errorInfo);
                        }
                    }

                    @Override
                    public void onError(RequestError error)
                    {
                        // The base callback handles the error first, then the list shows its
                        // failure state.
                        super.onError(error);
                        handleError(error);
                    }
                });
    }

}
