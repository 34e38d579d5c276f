/*
 * Provides the same paged, pull-to-refresh list for fragments: subclasses return an adapter from
 * initAdapter and fetch one page per loadData call, feeding results back through handleData or
 * handleError. initParams calls setLazyLoadAdapter, which configures the RecyclerView and adapter,
 * requests page 1, and only then attaches the pull-to-refresh and scroll listeners through
 * initSwipeRefreshLayout. refreshData resets the shared page counter to 1, the load-more callback
 * raises it, and a failed later page lowers it again. showWaiting and hideWaiting pick between the
 * pull header and the inherited waiting indicator.
 */
package com.aldelin.linkage.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
public abstract class BaseListFragment<data> extends BaseFragment
        implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Stays null until setLazyLoadAdapter builds it; later calls to that method then only reload
     * page 1.
     */
    protected BaseQuickAdapter<data, BaseViewHolder> mAdapter;
    /**
     * One-based page being requested; see refreshData, the load-more callback and handleData for
     * how it moves.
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
     * Given to setAutoLoadMoreSize, so the next page is requested when the list comes within this
     * many items of its end.
     */
    private final static int mAutoLoadMoreSize = 3;
    protected boolean mUseEmptyView = true;
    /**
     * Private and final, so subclasses cannot change it; it is used only for a short first page,
     * while later pages pass false directly.
     */
    private final static boolean mLoadMoreEndGone = false;

    /**
     * The layout returned here must contain views with ids srl_refresh and rv_list, which the
     * generated binder requires.
     */
    @Override protected int getContentViewId() {
        return R.layout.base_list_layout;
    }

    @Override public void initParams() {
        super.initParams();
        // If a subclass sets mLazySetAdapter to true, it must call setLazyLoadAdapter itself, or
        // no adapter is built and nothing loads.
        if (!mLazySetAdapter) {
            setLazyLoadAdapter();
        }
    }

    @Override protected void handleError(Exception e) {
        super.handleError(e);
        handleData(null, e);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handle data.
     *
     * @param data the data
     * @param e the e
     */
    protected void handleData(List<data> data, Exception e) {
        hideWaiting();
        // A RequestError shows the error view, whose button reloads page 1; any other exception,
        // or none, shows the plain empty view.
        if (e instanceof RequestError) {
            mAdapter.setEmptyView(mErrorView);
        } else {
            mAdapter.setEmptyView(mEmptyView);
        }
        mAdapter.isUseEmpty(mUseEmptyView);
        // With pageSize 10, a first page of 6 items replaces the list and ends load-more, while 10
        // items leave it open; a failed first page keeps the current items.
        if (page == 1) {
            if (e == null) { //加载成功
                mAdapter.setNewData(data);
                if (!CollectionUtils.isEmpty(data) && data.size() < pageSize) {
                    mAdapter.loadMoreEnd(mLoadMoreEndGone);//true is gone, false is visible
                }
            }
        } else {
            if (e != null) { //加载失败
                // A failed page 4 sets page back to 3, so the load-more retry requests page 4
                // again.
                page--;
                mAdapter.loadMoreFail();
            } else { //加载成功
                // A null success is treated as an empty page, which ends load-more.
                if (data == null) {
                    data = new ArrayList<>();
                }
                mAdapter.addData(data);
                // Fewer than pageSize items marks the last page; exactly 10 of 10 completes it,
                // and the following request, returning 0 items, ends it.
                if (data.size() < pageSize) {
                    mAdapter.loadMoreEnd(false);//true is gone, false is visible
                } else {
                    mAdapter.loadMoreComplete();
                }
            }
        }
    }

    /**
     * Calls the inherited initListener, then installs the pull handler and scroll listener; it is
     * called only from setLazyLoadAdapter's first-build branch, so the listeners are added once
     * per adapter setup.
     */
    private void initSwipeRefreshLayout() {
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
                // A pull is allowed only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 快速滑动时暂停图片加载，停止或拖动时恢复
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Exceptions from Glide are printed and swallowed rather than propagated.
                        try {
                            Glide.with(mContext).resumeRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        try {
                            Glide.with(mContext).resumeRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {
                            Glide.with(mContext).pauseRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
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
        // Called before the reset; when a pull started this refresh, the header is already
        // refreshing and the inherited indicator is skipped.
        showWaiting();
        page = 1;
        loadData();
    }

    @Override protected void showWaiting() {
        // Tolerates calls before binding or after unbind has cleared the view.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            super.showWaiting();
        }
    }

    @Override protected void hideWaiting() {
        // Finishes the pull header if it is refreshing; otherwise hides the inherited indicator.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.refreshComplete();
        } else {
            super.hideWaiting();
        }
    }

    protected void setLazyLoadAdapter() {
        if (mAdapter == null) {
            // A null adapter skips all setup and starts no load; the instance from the second
            // initAdapter call is the one kept.
            if (initAdapter() != null) {
                mAdapter = initAdapter();
                mSwipeRefreshLayout.setEnabled(mSwipeRefreshEnable);
                mSwipeRefreshLayout.disableWhenHorizontalMove(true);
                if (mLayoutManager == null) {
                    mLayoutManager = new LinearLayoutManager(mContext);
                }
                mRecyclerView.setLayoutManager(mLayoutManager);
                if (mItemDecoration != null) {
                    mRecyclerView.addItemDecoration(mItemDecoration);
                }
                // Full-size params let the empty view fill the list area when there are no items.
                mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                mEmptyView.setVisibility(View.VISIBLE);
                mAdapter.setEnableLoadMore(mHasMore);
                mAdapter.setLoadMoreView(new CustomLoadMoreView());
                mAdapter.setOnItemClickListener(this);
                mAdapter.bindToRecyclerView(mRecyclerView);
                mAdapter.setAutoLoadMoreSize(mAutoLoadMoreSize);
                // With mHasMore false, load-more stays disabled and page never goes past 1.
                if (mHasMore) {
                    mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override public void onLoadMoreRequested() {
                            // Incremented before loadData so the subclass fetches the next page;
                            // after page 1, the first load-more asks for page 2.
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
                // Page 1 is requested before the pull and scroll listeners exist.
                refreshData();
                initSwipeRefreshLayout();
            }
        } else {
            // When the adapter already exists, only the first page is reloaded.
            refreshData();
        }
    }

    @Override public void onTopBarClickListener() {
        // The view is null before binding and after unbind, so a tap on the top bar then does
        // nothing.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }
}
