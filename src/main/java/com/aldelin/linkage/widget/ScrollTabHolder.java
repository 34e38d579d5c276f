package com.aldelin.linkage.widget;

import android.widget.AbsListView;

/**
 * Callbacks a holder receives about list scrolling, page selection, keyboard-related offsets, and
 * requests to adjust or restore its scroll position.
 */
public interface ScrollTabHolder {

    public void adjustScroll(int scrollHeight, boolean animList);

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

    void resumScroll();

    void onPageSelected(int pagePosition);

    void onScroll4Keyboard(int showHeight, int offset, boolean isshow);
}
