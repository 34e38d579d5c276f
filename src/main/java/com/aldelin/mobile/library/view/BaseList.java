/*
 * Base list screen that wraps each subclass layout in a shared frame with a record counter and an
 * optional page view. setContentView builds that frame, and the AutoLoad adapters' page callbacks
 * update the counter as pages arrive. Subclasses supply the counter label and decide whether the
 * page view is hidden.
 */
package com.aldelin.mobile.library.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadPullToRefreshAdapter;

import java.util.List;

/**
 * 列表界面继承该类
 */
public abstract class BaseList extends MobileActivity
        implements AutoLoadAdapter.PageLoadCallback, AutoLoadPullToRefreshAdapter.PullListPageLoadCallback, IListAction {
    protected TextView mCountView;
    protected TextView mPageView;
    IListAction mImplAction;
    FrameLayout mTopLayout;
    FrameLayout mCustomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout id passed in becomes the middle content. base_list is set as the real content
     * view, any top view goes into top_view, and the given layout is inflated into custom_view and
     * fills it.
     */
    @Override
    public void setContentView(int midLayoutResID) {
        super.setContentView(R.layout.base_list);
        mTopLayout = (FrameLayout) findViewById(R.id.top_view);
        mCustomLayout = (FrameLayout) findViewById(R.id.custom_view);

        View topview = initTopView();
        if (topview != null) {
            mTopLayout.addView(topview);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCustomLayout.addView(LayoutInflater.from(this).inflate(midLayoutResID, mCustomLayout, false), lp);
        mCountView = (TextView) findViewById(R.id.count);
        // Shows the label followed by ":0/0" until the first page arrives.
        mCountView.setText(new StringBuilder(String.valueOf(getCountDescription())).append(":0/0").toString());
        mPageView = (TextView) findViewById(R.id.tv_gopage);
        if (mPageView != null && isHidePageView()) {
            mPageView.setVisibility(View.GONE);
        }
    }

    protected View initTopView() {
        return null;
    }

    /**
     * Empty defaults: a list action that a subclass doesn't override does nothing.
     */
    @Override
    public void add() {

    }

    @Override
    public void delete() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void search() {

    }


    @Override
    public void onPreLoad() {
    }

    /**
     * Shows fetched rows against total records. With label "Total", 20 fetched rows and a page
     * reporting 135 records, the counter reads "Total:20/135"; a null list or a null page counts
     * as 0.
     */
    @Override
    public void onPageLoaded(GridPage page, List fetchedData) {
        int totalRecord = 0;
        int gridCount = 0;
        if (fetchedData != null) {
            gridCount = fetchedData.size();
        }
        if (page != null) {
            totalRecord =(int) page.getRecords();
        }
        mCountView.setText(new StringBuilder(String.valueOf(getCountDescription())).append(":")
                .append(gridCount).append("/").append(totalRecord).toString());
    }

    /**
     * Label shown before the counter; a null label appears as "null" because of String.valueOf.
     */
    public abstract String getCountDescription();


    @Override
    public void onErr(GridPage page) {

    }

    protected abstract boolean isHidePageView();

}
