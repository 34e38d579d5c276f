package com.aldelin.linkage.widget;

import com.aldelin.linkage.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Load-more footer of the app's lists (layout view_load_more): loading, failed (tap to retry)
 * and end of list.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The three view ids below must exist in this layout. The library switches between them by
        // load state.
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
