/*
 * Contract for receiving a list's scroll events with its page index, and for adjusting or
 * restoring scroll.
 */
package com.aldelin.linkage.view.widget.pager;

import android.widget.AbsListView;

public interface ScrollTabHolder {

  void adjustScroll(int scrollHeight,boolean isJdzp);

  void resumScroll();

  void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount,
      int totalItemCount, int pagePosition);
}
