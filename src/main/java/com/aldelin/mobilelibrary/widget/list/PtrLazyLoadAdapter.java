/*
 * Extends the paging adapter with pull-to-refresh through a PtrFrameLayout that wraps the lazy
 * list. A pull resets the paging flags and asks the listener's onPull for page 1. Results come
 * back through fillPullData, which replaces all items and ends the refresh, or through
 * onPullDataError, which keeps them. Scrolling to the end still pages through the inherited
 * doLazyLoad and fillLazyData path.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.view.View;

import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.widget.EmptyView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

@SuppressWarnings("ALL")
public abstract class PtrLazyLoadAdapter<T> extends LazyloadListAdapter<T> {

    protected PtrLazyListView mPtrLazyListView;
    private OnPtrLazyLoadPagerListener onPtrLazyLoadPagerListener;

    public PtrLazyLoadAdapter(Context context, PtrLazyListView ptrLazyListView) {
        this(context, ptrLazyListView, ptrLazyListView.getEmptyView());
    }

    /**
     * checkCanDoRefresh tests the inner lazy list view rather than the content view the frame
     * passes in.
     */
    public PtrLazyLoadAdapter(Context context, PtrLazyListView ptrLazyListView, EmptyView emptyView) {
        super(context, ptrLazyListView.getLazyLoadListView(), emptyView);
        this.mPtrLazyListView = ptrLazyListView;
        mPtrLazyListView.getPtrPtrFrameLayout().setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a pull listener the refresh is ended at once; it does not clear data,
                // fillPullData does that when results arrive.
                if (onPtrLazyLoadPagerListener != null) {
                    // 重置状态
                    lazyEnable = true;
                    isComplete = false;
                    isLoadOver = false;
                    // 加载数据
                    onPtrLazyLoadPagerListener.onPull(START_PAGE, getPageSize());
                } else {
                    frame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPtrLazyListView.getLazyLoadListView(), header);
            }
        });
    }

    public OnPtrLazyLoadPagerListener getOnPtrLazyLoadPagerListener() {
        return onPtrLazyLoadPagerListener;
    }

    public void refreshComplete() {
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    /**
     * The same object is also set as the lazy pager listener, so both onPull and onLazy reach it;
     * without it, doLazyLoad would find no listener and turn lazy loading off.
     */
    public void setOnPtrLazyLoadPagerListener(OnPtrLazyLoadPagerListener onPtrLazyLoadPagerListener) {
        this.onPtrLazyLoadPagerListener = onPtrLazyLoadPagerListener;
        setOnLazyPagerListener(onPtrLazyLoadPagerListener);
    }

    @Override
    public void resetAndLoad() {
        reset();
        if (onLazyLoadPagerListener != null) {
            onLazyLoadPagerListener.onLocal();
        }
        // When onLocal filled cached items, they stay visible while an automatic pull fetches page
        // 1; otherwise loading goes through doLazyLoad and the empty view.
        if (isLocalData && dataSource.size() > 0) {
            autoRefresh();
        } else {
            doLazyLoad();
        }
    }

    public void fillPullData(List<T> list) {
        if (isLocalData) {// 下拉的时候，如果是本地数据，则清理掉
            isLocalData = false;
        }
        // Clears even non-local data, because a pull always fetches page 1, which replaces
        // everything. The inner list view is reset before the batch is appended.
        dataSource.clear();
        mPtrLazyListView.getLazyLoadListView().reset();
        fillData(list);

        if (getCount() == 0) {
            setEmptyStatus(R.string.lazy_refresh_no_data);
        }
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    /**
     * Existing items are kept on failure; only an empty list switches to the reload state.
     */
    public void onPullDataError() {
        if (getCount() == 0) {// 首次加载
            setReloadStatus();
            listView.hideFooter();
        }
        mPtrLazyListView.getPtrPtrFrameLayout().refreshComplete();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public static abstract class OnPtrLazyLoadPagerListener extends OnLazyLoadPagerListener {
        public abstract void onPull(int page, int pageSize);
    }

    public void autoRefresh() {
        // Runs the frame's autoRefresh 120 ms later on the view's message queue instead of at
        // once.
        mPtrLazyListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrLazyListView.getPtrPtrFrameLayout().autoRefresh();
            }
        }, 120);
    }
}
