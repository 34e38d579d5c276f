/*
 * Reports whether the scrollable view supplied by a provider is scrolled to its top, and forwards
 * fling gestures to it. Both operations dispatch on the view's concrete type: AdapterView or
 * AbsListView, ScrollView, RecyclerView or WebView. The provider is asked again on every call, so
 * the view may change between calls. With no provider or a null view, isAtTop reports true and
 * fling2 does nothing.
 */
package com.aldelin.linkage.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {

	public void setViewProvider(ScrollableViewProvider provider) {
		this.provider = provider;
	}

	private ScrollableViewProvider provider;

	private View getScrollableView2() {
		return provider == null ? null : provider.getScrollableView();
	}

	public boolean isAtTop() {
		View scrollableView = getScrollableView2();
		if (scrollableView == null) {
			return true;
		} else if (scrollableView instanceof AdapterView<?>) {
			return isAdapterViewAtTop((AdapterView<?>) scrollableView);
		} else if (scrollableView instanceof ScrollView) {
			return isScrollViewAtTop((ScrollView) scrollableView);
		} else if (scrollableView instanceof RecyclerView) {
			return isRecyclerViewAtTop((RecyclerView) scrollableView);
		} else if (scrollableView instanceof WebView) {
			return isWebViewAtTop((WebView) scrollableView);
		}
		// Any other non-null view type makes isAtTop throw instead of guessing.
		throw new IllegalStateException(
				"scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
	}

	private static boolean isRecyclerViewAtTop(RecyclerView scrollableView) {
		if (null != scrollableView) {
			RecyclerView.LayoutManager manager = scrollableView
					.getLayoutManager();
			// Only linear layout managers are inspected; any other manager reports not at top.
			if (manager instanceof LinearLayoutManager) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
				int firstVisibleItemPosition = layoutManager
						.findFirstVisibleItemPosition();
				View topView = scrollableView.getChildAt(0);
				// An empty list, with no child laid out, counts as at the top; otherwise item 0
				// must be visible and its view must sit flush at offset 0.
				if (topView == null
						|| (firstVisibleItemPosition == 0 && topView.getTop() == 0)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isAdapterViewAtTop(AdapterView<?> scrollableView) {
		if (null != scrollableView) {
			int firstVisibleItemPosition = scrollableView
					.getFirstVisiblePosition();
			View topView = scrollableView.getChildAt(0);

			if (topView == null
					|| (firstVisibleItemPosition == 0 && topView.getTop() == 0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isScrollViewAtTop(ScrollView scrollableView) {
		if (null != scrollableView) {
			int scrollY = scrollableView.getScrollY();
			// Values of zero or below count as at the top, so a negative overscroll offset also
			// counts.
			if (scrollY <= 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean isWebViewAtTop(WebView scrollableView) {
		if (null != scrollableView) {
			int scrollY = scrollableView.getScrollY();
			if (scrollY <= 0) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void fling2(int velocityY, int dy, int duration) {
		View scrollableView = getScrollableView2();
		if (scrollableView instanceof AbsListView) {
			AbsListView absListView = (AbsListView) scrollableView;
			// AbsListView.fling exists only from API 21, hence the NewApi suppression; older
			// versions scroll by dy pixels over duration milliseconds instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				absListView.fling(velocityY);
			} else {
				absListView.smoothScrollBy(dy, duration);
			}
		} else if (scrollableView instanceof ScrollView) {
			ScrollView scroll = (ScrollView) scrollableView;
			scroll.fling(velocityY);
		} else if (scrollableView instanceof RecyclerView) {
			RecyclerView recycler = (RecyclerView) scrollableView;
			// Horizontal velocity is 0 because only vertical flings are forwarded.
			recycler.fling(0, velocityY);
		} else if (scrollableView instanceof WebView) {
			WebView webview = ((WebView) scrollableView);
			webview.flingScroll(0, velocityY);
		}
	}

	public interface ScrollableViewProvider {
		public View getScrollableView();
	}
}
