/*
 * Callback contract for reporting a list's scroll position per page, page selection, and requested
 * scroll heights, some applied immediately when isNow is set.
 */
package com.aldelin.linkage.widget;

import android.widget.AbsListView;

public interface LinkageScrollListener {
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition);

	public void resumScroll();

	public void onPageSelected(int curPage);

	public void adjustScroll(int scrollHeight, boolean isNow);

	public void onScroll4Keyboard(int scrollHeight, int cPage, boolean isNow);
}
