/*
 * Shows the user's gold total in a list header, above a paged list of gold change records. The
 * total is requested once in onCreate and again on every loadData, so it refreshes along with the
 * list. The records go to the list base class through handleData. An action-bar item opens a local
 * help page.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ScoreMallAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.GoldRecord;
import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GoldRecordPageResponse;
import com.aldelin.linkage.api.response.SumGoldResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

public class MyGoldActivity extends BaseListActivity<GoldRecord> {

    private TextView mGold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView adds the header through mAdapter, so it depends on the adapter already existing
        // by this point in onCreate.
        needSession();
        setTitle(R.string.my_gold);
        initActionBar();
        initView();
        loadActive();
    }

    @Override
    protected BaseQuickAdapter<GoldRecord, BaseViewHolder> initAdapter() {
        ScoreMallAdapter adapter = new ScoreMallAdapter(this.mDataList);
        // Keeps the gold header visible while the empty view is shown, so the total stays on
        // screen with no records.
        adapter.setHeaderAndEmpty(true);
        mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        return adapter;
    }

    @Override
    protected void loadData() {
        loadActive();
        loadPublicPageData(page, pageSize);
    }

    private void initActionBar() {
        ActionBarHost.ActionItem toolItem = new ActionBarHost.ActionItem(getString(R.string.gold_help), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a help page bundled in the app's assets, not a remote page.
                BrowserActivity.launch(MyGoldActivity.this, getString(R.string.gold_help), "file:///android_asset/gold_help.html");
            }
        });

        mActionBarHost.addIconActionButton(toolItem);
    }

    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_my_gold_header, null);
        mGold = (TextView) view.findViewById(R.id.my_gold);
        mAdapter.addHeaderView(view);
    }

    private void loadActive() {
        // Without network, no request is made and the header keeps its previous text.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.getMyGoldStatistics(null, new GatewayCallback<SumGoldResponse>() {
                @Override
                public void onSuccess(SumGoldResponse response) {
                    if (!isFinishing() && response.isSuccess()) {
                        // A successful response with no module shows 0 instead of leaving the
                        // header blank.
                        if (response.response.getModule() == null) {
                            mGold.setText(String.valueOf(0));
                        } else {
                            mGold.setText(String.valueOf(response.response.getModule().sumGolds));
                        }
                    }
                }

                @Override
                public void onError(com.aldelin.mobilelibrary.error.RequestError error) {
                    super.onError(error);
                }
            });
        }
    }

    private void loadPublicPageData(int pageIndex, int pageSize) {
        // Unlike the message list, this request passes pageSize on to the server.
        ApiClient.findGoldChangeRecords(this, pageIndex, pageSize, new GatewayCallback<GoldRecordPageResponse>() {
            @Override
            public void onSuccess(GoldRecordPageResponse response) {
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        if (response.response.getModule() != null) {
                            PageEntity<GoldRecord> module = response.response.getModule();
                            handleData(module.rows, null);
                        }
                    } else {
                        // Shows the server's error message, then reports the failure through
                        // handleData so the list can leave its loading state.
                        loadFinish(response.getErrorMessage());
                        handleData(null, response.errorInfo);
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
     * Toasts only a non-empty message, and only through toastIfResumed.
     */
    private void loadFinish(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            toastIfResumed(errorMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
