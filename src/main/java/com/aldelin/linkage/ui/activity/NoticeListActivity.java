/*
 * Lists publicity items in pages and lets the user switch between two categories with a
 * radio-group tab bar. The current category lives in mInfoType: 4 for the all tab and 1 for the
 * other. Each page request sends it along with the page, the page size and the app's area
 * department number. A tab change resets to the first page and reloads, tapping a row opens
 * NoticeDetailActivity, and a StatusRecord event removes the row whose id it carries.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.NoticeListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.event.StatusRecord;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NoticeListActivity extends BaseListActivity<InformationVo> {
    /**
     * Starts at 4, the same value the all tab sets when checked.
     */
    long mInfoType = 4;

    private TabViewHolder meHolder;

    private RadioGroup.OnCheckedChangeListener mTabChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                // Starts at 0, so the first check of either tab always runs; checking the tab
                // already recorded again does nothing.
                private int lastCheckedId;

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (lastCheckedId != checkedId) {
                        lastCheckedId = checkedId;
                        switch (checkedId) {

                            case R.id.all_cout:
                                // mInfoType must change before refreshData, because loadData reads
                                // it when building the request.
                                mInfoType = 4;
                                refreshData();
                                // The checked tab gets the theme colour on its text and underline;
                                // the other tab gets the secondary text colour and a white line.
                                meHolder.firstLine.setBackgroundResource(R.color.theme_color);
                                meHolder.secondLine.setBackgroundResource(R.color.white);
                                meHolder.shiTab.setTextColor(getResources().getColor(
                                        R.color.text_color_secondary));
                                meHolder.allTab.setTextColor(getResources().getColor(
                                        R.color.theme_color));
                                break;
                            case R.id.shi_cout:
                                mInfoType = 1;
                                refreshData();
                                meHolder.firstLine.setBackgroundResource(R.color.white);
                                meHolder.secondLine.setBackgroundResource(R.color.theme_color);
                                meHolder.shiTab.setTextColor(getResources().getColor(
                                        R.color.theme_color));
                                meHolder.allTab.setTextColor(getResources().getColor(
                                        R.color.text_color_secondary));
                                break;
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.module_propaganda);
        initView();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_notice_list;
    }

    @Override
    protected BaseQuickAdapter<InformationVo, BaseViewHolder> initAdapter() {
        // The page size is set while the adapter is created, so each request asks for 15 rows.
        pageSize = 15;
        return new NoticeListAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        loadPublicPageData(page, pageSize);
    }

    private void initView() {
        meHolder = new TabViewHolder();
        meHolder.firstLine = (TextView) findViewById(R.id.line1);
        meHolder.secondLine = (TextView) findViewById(R.id.line2);
        meHolder.shiTab = (RadioButton) findViewById(R.id.shi_cout);
        meHolder.allTab = (RadioButton) findViewById(R.id.all_cout);
        meHolder.tabGroup = (RadioGroup) findViewById(R.id.group);
        meHolder.tabGroup.setOnCheckedChangeListener(mTabChangeListener);
    }

    /**
     * Holds the tab bar views; initView fills tabGroup, the two underline views and the two tab
     * buttons.
     */
    class TabViewHolder {
        RadioGroup tabGroup;
        private TextView extraLabel;
        TextView firstLine;
        TextView secondLine;
        RadioButton shiTab;
        RadioButton allTab;
        RemoteImageView thumbView;
        TextView titleView;
        private TextView extraHint;
        View rootView;
    }

    private void loadPublicPageData(int page, int pageSize) {
        // The department number is read from the application's area entity each time a page is
        // requested.
        ApiClient.findNotices(this, mInfoType, App.getApplication().
                getAreaSpecialEntity().departmentNo, page, pageSize, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse InformationPageResponse) {
                // Replies that arrive after the screen has closed are dropped.
                if (isFinishing()) return;
                // A failed response shows a toast and then passes its error to handleData, like a
                // network error.
                if (InformationPageResponse.isSuccess()) {
                    onDataSuccess(InformationPageResponse);
                } else {
                    toastIfResumed(InformationPageResponse.getErrorMessage());
                    handleData(null, InformationPageResponse.errorInfo);
                }
            }

            @Override
            public void onError(RequestError error) {
                // Network failures reach handleData with no rows and show no toast here.
                handleData(null, error);
            }
        });
    }

    /**
     * Called only after isSuccess has passed, so it hands the page's rows to handleData; its
     * failure branch repeats the caller's error path.
     */
    private void onDataSuccess(InformationPageResponse InformationPageResponse) {
        if (InformationPageResponse.isSuccess()) {
            handleData(InformationPageResponse.response.getModule().rows, null);
        } else {
            handleData(null, InformationPageResponse.errorInfo);

        }
    }

    @Override
    protected void refreshData() {
        showWaiting();
        // Resetting page to 1 makes loadData fetch the first page again after the waiting
        // indicator is shown.
        page = 1;
        loadData();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        InformationVo vo = (InformationVo) adapter.getData().get(position);
        // The row's type and id go to the detail screen, which picks its title from the type.
        NoticeDetailActivity.launch(this, vo.information.infoType, vo.information.id);
    }

    // Removes a notice reported as deleted from the list
    @Subscribe
    public void onEventMainThread(StatusRecord statusRecord) {
        // Matches statusRecord.updateTime against each row's id; if several rows match, only the
        // last one is removed. With no match or no adapter, the list is left unchanged.
        if (mAdapter != null) {
            List<InformationVo> informationVos = mAdapter.getData();
            InformationVo deleteCache = null;
            if (informationVos != null) {
                for (InformationVo informationVo : informationVos) {
                    if (informationVo.information.id == statusRecord.updateTime) {
                        deleteCache = informationVo;
                    }
                }
                if (deleteCache != null) {
                    mAdapter.getData().remove(deleteCache);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
