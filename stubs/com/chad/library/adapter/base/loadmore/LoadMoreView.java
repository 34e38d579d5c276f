/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): a small working replacement
   with only the members this app calls. */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more footer of a BaseQuickAdapter. A subclass names the footer layout and the three
 * views in it that show loading, failure and the end of the list; the adapter keeps the status
 * here and shows the matching view.
 */
public abstract class LoadMoreView {

    /** Nothing is loading; the next bind near the end of the list asks for more. */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /**
     * Shows the view for the current status and hides the other two.
     */
    public void convert(BaseViewHolder holder) {
        setVisible(holder, getLoadingViewId(), mLoadMoreStatus == STATUS_LOADING);
        setVisible(holder, getLoadFailViewId(), mLoadMoreStatus == STATUS_FAIL);
        setVisible(holder, getLoadEndViewId(), mLoadMoreStatus == STATUS_END);
    }

    private void setVisible(BaseViewHolder holder, int viewId, boolean visible) {
        // An id of 0 means the layout has no such view.
        if (viewId != 0) {
            holder.getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
