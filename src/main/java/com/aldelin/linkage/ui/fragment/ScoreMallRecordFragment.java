/*
 * Lists the current user's score-mall exchange records, one page at a time. loadData passes the
 * base page counters to loadPublicPageData. That method calls ApiClient.findExchangeRecords with
 * the user id as a long and with the department number. Rows from a successful response go to
 * handleData. Failed responses and request errors go to handleError.
 */
package com.aldelin.linkage.ui.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ScoreMallRecordAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.RecoreVo;
import com.aldelin.linkage.api.response.RecordPageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.mobilelibrary.error.RequestError;

public class ScoreMallRecordFragment extends BaseListFragment<RecoreVo> {

    private void loadPublicPageData(int pageIndex, final int pagecnt)
    {
        // Long.parseLong throws NumberFormatException when the user id is not a decimal number.
        // This happens before the request is sent, so the exception propagates out of loadData.
        ApiClient.findExchangeRecords(getActivity(), Long.parseLong(user.getId()),
                pageIndex, pagecnt, App.getApplication().getAreaSpecialEntity().departmentNo, new GatewayCallback<RecordPageResponse>() {

                    @Override
                    public void onSuccess(RecordPageResponse data)
                    {
                        if (data.isSuccess())
                        {
                            // Rows are read from the response module only when isSuccess reports
                            // success.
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
                        // The base callback's error handling runs before the list is told about
                        // the failure.
                        super.onError(error);
                        handleError(error);
                    }
                });
    }

    @Override
    protected BaseQuickAdapter<RecoreVo, BaseViewHolder> initAdapter()
    {
        // The empty-view text is set before the adapter is handed to the base class.
        this.mEmptyView.setEmptyStatus(R.string.no_data_center);
        return new ScoreMallRecordAdapter(mDataList);
    }

    @Override
    protected void loadData()
    {
        loadPublicPageData(page, pageSize);
    }

}
