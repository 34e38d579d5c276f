/*
 * Shows user and clue statistics for the current user's data-center department and switches
 * between a data panel and an error panel. onCreate builds the action bar and looks up the views
 * before getData, because both result paths write to those views. getData requests the statistics
 * only when a network is available; success fills the counters through initData, while a failed
 * result, a request error or no network goes to showErrorView. The reload button on the error
 * panel and the two clue panels are all handled by onClick.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.StatisticsCount;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.StatisticsCountResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

public class DataCenterActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView mTodayNumber;
    private TextView mYesterdayNumber;
    private TextView mAddUpNumber;
    private TextView mClosingDate;
    private LinearLayout mAddClue;
    private LinearLayout mClosedClue;
    private TextView mAddClueNumber;
    private TextView mClosedClueNumber;
    /**
     * Last statistics module received; initData reads it.
     */
    private StatisticsCount mData;
    private LinearLayout dataView;
    private LinearLayout notData;
    private TextView textError;
    private DrawableCenterTextView reloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_data_center);
        setTitle(R.string.data_center);
        initActionBar();
        initView();
        getData();
    }

    private void initActionBar() {
        // Users whose data-center level is exactly 4 get no query button; any other level gets one
        // that opens the rank screen after a login check.
        if (user.getDataCenterLevel() != 4) {
            ActionBarHost.ActionItem dataQue = new ActionBarHost.ActionItem(getString(R.string.data_query), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.checkLogin(DataCenterActivity.this)) {
                        startActivity(new Intent(mContext, DataCenterRankActivity.class));
                    }
                }
            });
            mActionBarHost.addIconActionButton(dataQue);
        }
    }

    private void initView() {
        dataView = (LinearLayout) findViewById(R.id.data_layout);
        notData = (LinearLayout) findViewById(R.id.ll_reload);
        mTodayNumber = (TextView) findViewById(R.id.add_user_today);
        mYesterdayNumber = (TextView) findViewById(R.id.add_user_yesterday);
        mAddUpNumber = (TextView) findViewById(R.id.add_up_user_number);
        mClosingDate = (TextView) findViewById(R.id.closing_date);
        mAddClue = (LinearLayout) findViewById(R.id.add_clue_layout);
        mClosedClue = (LinearLayout) findViewById(R.id.closed_clue_layout);
        mAddClueNumber = (TextView) findViewById(R.id.add_clue_number);
        mClosedClueNumber = (TextView) findViewById(R.id.closed_clue_number);
        mAddClue.setOnClickListener(this);
        mClosedClue.setOnClickListener(this);
    }

    private void getData() {
        // Without a network no request is made and the error panel shows the network-unavailable
        // message instead.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            ApiClient.getInformationStatistics(this, App.getApplication().getCurrentUser().getDataCenterDepartmentNo(), new GatewayCallback<StatisticsCountResponse>() {
                @Override
                public void onSuccess(StatisticsCountResponse result) {
                    // Results that arrive after the activity starts finishing are dropped.
                    if (!isFinishing()) {
                        if (result.isSuccess()) {
                            mData = result.response.getModule();
                            initData();
                        } else {
                            showErrorView(result.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    showErrorView(error.getErrorMessage());
                }
            });
        } else {
            showErrorView(getString(R.string.errcode_network_unavailable));
        }
    }

    /**
     * Hides the data panel, shows the error panel with the message, and registers this activity as
     * the reload button's listener, so a tap reaches the btn_reload case in onClick and retries
     * getData. The error views are looked up again on each call.
     */
    private void showErrorView(String errorMessage) {
        toastIfResumed(errorMessage);
        dataView.setVisibility(View.GONE);
        notData.setVisibility(View.VISIBLE);
        textError = (TextView) findViewById(R.id.tv_error);
        textError.setText(errorMessage);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setOnClickListener(this);
    }

    private void initData() {
        // A success with a null module leaves both panels as they were.
        if (mData != null) {
            dataView.setVisibility(View.VISIBLE);
            notData.setVisibility(View.GONE);
            mTodayNumber.setText(Long.toString(mData.todayUserAdd));
            // Yesterday's count is formatted into the add_user_yesterday string resource rather
            // than shown as a bare number.
            mYesterdayNumber.setText(getString(R.string.add_user_yesterday, mData.yesterdayUserAdd));
            // The total adds today's new users on top of cumulativeUsers: 1200 cumulative and 35
            // today shows 1235.
            mAddUpNumber.setText(Long.toString(mData.cumulativeUsers + mData.todayUserAdd));
            // A null or empty date clears the text so an earlier date is not left behind.
            if (!TextUtils.isEmpty(mData.todayDate)) {
                mClosingDate.setText(getString(R.string.closing_date) + mData.todayDate);
            } else {
                mClosingDate.setText("");
            }
            mAddClueNumber.setText(Long.toString(mData.todayInfoAdd));
            mClosedClueNumber.setText(Long.toString(mData.todayCompleted));
        }
    }

    @Override
    public void onClick(View v) {
        // The added-clues panel passes 0 and the closed-clues panel passes 2 to
        // DataCenterClueActivity, each only after a login check; the reload button re-runs the
        // whole fetch.
        switch (v.getId()) {
            case R.id.add_clue_layout:
                if (user.checkLogin(DataCenterActivity.this)) {
                    DataCenterClueActivity.launch(DataCenterActivity.this, 0);
                }
                break;
            case R.id.closed_clue_layout:
                if (user.checkLogin(DataCenterActivity.this)) {
                    DataCenterClueActivity.launch(DataCenterActivity.this, 2);
                }
                break;
            case R.id.btn_reload:
                getData();
                break;
        }
    }
}
