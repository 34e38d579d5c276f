/*
 * Drives a paged, pull-to-refresh list screen: a subclass supplies the adapter through initAdapter
 * and fetches one page per loadData call, then reports back through handleData or handleError.
 * onCreate inflates the layout and, unless setup is deferred, configures the RecyclerView and
 * adapter and requests page 1. The shared page counter is reset to 1 by refreshData, raised by the
 * adapter's load-more callback, and lowered again by handleData when a later page fails.
 * showWaiting and hideWaiting choose between the pull header and the inherited waiting indicator,
 * so a pull-triggered load does not also open the inherited one.
 */
package com.aldelin.linkage.ui.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.widget.CustomLoadMoreView;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.mobilelibrary.error.RequestError;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载更多
 *
 * @param <data> 泛型为 RecyclerView 数据的类型
 */
public abstract class BaseListActivity<data> extends ActionBarActivity implements
        BaseQuickAdapter.OnItemClickListener {
    /**
     * Null until initParams first builds it; once set, later initParams calls only reload page 1.
     */
    protected BaseQuickAdapter<data, BaseViewHolder> mAdapter;

    /**
     * One-based page being loaded: 1 after refreshData, incremented before each load-more request
     * and decremented if that request fails.
     */
    protected int page = 1;
    /** The Page size. */
    protected int pageSize = 10;
    /** The M has more. */
    protected boolean mHasMore = true;
    /** The M data list. */
    protected List<data> mDataList = new ArrayList<>();
    protected int mAnimationType = 1;
    protected boolean mSwipeRefreshEnable = true;
    @Bind(R.id.srl_refresh) PtrClassicFrameLayout mSwipeRefreshLayout;
    @Bind(R.id.rv_list) protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView.ItemDecoration mItemDecoration;
    /** The M lazy set adapter. */
    protected boolean mLazySetAdapter = false;
    /**
     * Given to setAutoLoadMoreSize, so a next-page request starts when the list nears its end by
     * this many items rather than only at the last row.
     */
    private static final int mAutoLoadMoreSize = 3;
    /**
     * Static, so a change made by one subclass applies to every list activity.
     */
    protected static boolean mLoadMoreEndGone = false;
    /**
     * Passed to isUseEmpty on each handleData call; false keeps the empty and error views from
     * showing when there are no items.
     */
    protected boolean mUseEmptyView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        // When a subclass sets mLazySetAdapter to true, no adapter is built and no load starts
        // here; it has to call setLazyLoadAdapter itself later.
        if (!mLazySetAdapter) {
            setLazyLoadAdapter();
        }
    }

    /**
     * initParams runs first, so page 1 is already requested before the pull-to-refresh and scroll
     * listeners are attached.
     */
    protected void setLazyLoadAdapter() {
        initParams();
        initListener();
    }

    protected int getContentLayoutId(){
        return R.layout.base_list_layout;
    }

    @Override protected void initParams() {
        super.initParams();
        if (mAdapter == null) {
            // A null adapter leaves the list unconfigured and starts no load; the instance from
            // the second initAdapter call is the one kept.
            if (initAdapter() != null) {
                mAdapter = initAdapter();
                mSwipeRefreshLayout.setEnabled(mSwipeRefreshEnable);
                // Horizontal drags are ignored by the pull-to-refresh container.
                mSwipeRefreshLayout.disableWhenHorizontalMove(true);
                if (mLayoutManager == null) {
                    mLayoutManager = new LinearLayoutManager(mContext);
                }
                mRecyclerView.setLayoutManager(mLayoutManager);
                if (mItemDecoration != null) {
                    mRecyclerView.addItemDecoration(mItemDecoration);
                }
                // Full-size params let the empty view fill the RecyclerView when the adapter shows
                // it in place of items.
                mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                mEmptyView.setVisibility(View.VISIBLE);
                mAdapter.setEnableLoadMore(mHasMore);
                mAdapter.setLoadMoreView(new CustomLoadMoreView());
                mAdapter.setOnItemClickListener(this);
                mAdapter.bindToRecyclerView(mRecyclerView);
                mAdapter.setAutoLoadMoreSize(mAutoLoadMoreSize);
                // With mHasMore false, load-more is disabled and no listener is set, so page stays
                // at 1.
                if (mHasMore) {
                    mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override public void onLoadMoreRequested() {
                            // Raised before loadData so the subclass fetches the next page: after
                            // page 2 loads, the next approach to the list's end requests page 3.
                            page++;
                            loadData();
                        }
                    }, mRecyclerView);
                }
                // 设置重新加载的监听器
                mErrorView.setOnRefreshButtonClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        refreshData();
                    }
                });
                refreshData();
            }
        } else {
            // With an adapter already built, re-entry only reloads the first page.
            refreshData();
        }
    }

    /**
     * Handle data.
     *
     * @param data the data
     * @param e the e
     */
    protected void handleData(List<data> data, Exception e) {
        hideWaiting();
        // A RequestError installs the error view, whose button calls refreshData, as the empty
        // view; any other exception, or none, uses the plain empty view.
        if (e instanceof RequestError) {
            mAdapter.setEmptyView(mErrorView);
        } else {
            mAdapter.setEmptyView(mEmptyView);
        }
        mAdapter.isUseEmpty(mUseEmptyView);
        // With pageSize 10, a first page of 7 items replaces the list and ends load-more, 10 items
        // leave it open, and an empty list clears the items so the empty view can show. A failed
        // first page leaves the current items untouched.
        if (page == 1) {
            if (e == null) { //加载成功
                mAdapter.setNewData(data);
                if (!CollectionUtils.isEmpty(data) && data.size() < pageSize) {
                    mAdapter.loadMoreEnd(mLoadMoreEndGone);//true is gone, false is visible
                }
            }
        } else {
            if (e != null) { //加载失败
                // Rolling back lets the load-more retry ask for the same page: a failed page 3
                // sets page to 2, and the next request raises it to 3 again.
                page--;
                mAdapter.loadMoreFail();
            } else { //加载成功
                // A null success counts as zero items and so ends load-more.
                if (data == null) {
                    data = new ArrayList<>();
                }
                mAdapter.addData(data);
                // A short page is the last: 4 of 10 ends load-more, while exactly 10 completes it
                // and allows one more request, which returns 0 items and then ends it.
                if (data.size() < pageSize) {
                    mAdapter.loadMoreEnd(mLoadMoreEndGone);//true is gone, false is visible
                } else {
                    mAdapter.loadMoreComplete();
                }
            }
        }
    }

    @Override protected void handleError(Exception e) {
        super.handleError(e);
        // Routes failures through handleData with no data, so the waiting indicator is hidden and
        // the page rollback applies.
        handleData(null, e);
    }

    @Override protected void initListener() {
        super.initListener();
        /// 设置下拉刷新的监听器
        mSwipeRefreshLayout.setPtrHandler(new PtrHandler() {
            /**
             * Refresh begin.
             */
            @Override public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            /**
             * Check can do refresh boolean.
             *
             */
            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content cannot scroll further up, that is when the
                // list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 快速滑动时暂停图片加载，停止或拖动时恢复
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Glide is not touched once the activity is finishing; exceptions it
                        // raises are printed and swallowed.
                        if (!isFinishing()) {
                            try {
                                Glide.with(mContext).resumeRequests();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (!isFinishing()) {
                            try {
                                Glide.with(mContext).resumeRequests();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (!isFinishing()) {
                            try {
                                Glide.with(mContext).pauseRequests();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected abstract BaseQuickAdapter<data, BaseViewHolder> initAdapter();

    protected abstract void loadData();

    @SuppressWarnings("unused") @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Refresh data.
     */
    protected void refreshData() {
        // Runs before the reset; during a pull the header is already refreshing, so the inherited
        // indicator is skipped.
        showWaiting();
        page = 1;
        loadData();
    }

    @Override protected void showWaiting() {
        // The null check covers calls made before the views are bound or after unbind clears them.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            super.showWaiting();
        }
    }

    @Override protected void hideWaiting() {
        // Closes whichever indicator showWaiting left open: the pull header if it is refreshing,
        // otherwise the inherited one.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.refreshComplete();
        } else {
            super.hideWaiting();
        }
    }

    @Override public void onTopBarClickListener() {
        mRecyclerView.scrollToPosition(0);
    }
}
