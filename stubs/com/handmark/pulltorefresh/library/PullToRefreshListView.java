/* Stand-in for the handmark PullToRefresh library, modified fork (not served by any registry): a small
   working replacement with only the members this app calls. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled to refresh. Besides the list it can show an empty view while the
 * adapter is empty, and a loading view in its place until {@link #showLoadingView} hides it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private View mEmptyView;
    private View mLoadingView;
    private boolean mShowLoading;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * Sets the view shown instead of the list while the adapter is empty and nothing is loading.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        addStateView(emptyView);
        showLoadingView(mShowLoading);
    }

    /**
     * Sets the view shown instead of the list while the first data loads; it shows at once.
     */
    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
        addStateView(loadingView);
        showLoadingView(true);
    }

    /**
     * Shows the loading view (while the adapter is empty) or, with false, puts the empty view
     * back in its place.
     */
    public void showLoadingView(boolean show) {
        mShowLoading = show;
        View stateView = show ? mLoadingView : mEmptyView;
        if (mEmptyView != null && mEmptyView != stateView) {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mLoadingView != null && mLoadingView != stateView) {
            mLoadingView.setVisibility(View.GONE);
        }
        // The list shows the state view and hides itself whenever its adapter is empty.
        getRefreshableView().setEmptyView(stateView);
    }

    private void addStateView(View view) {
        // Placed right after the list, taking the list's space while the list is hidden.
        addView(view, indexOfChild(getRefreshableView()) + 1,
                new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }
}
