/*
 * A ListView that shows a footer with a progress bar and a hint text, and asks for the next page
 * when the user scrolls to the end. It registers itself as its own scroll listener and forwards
 * every event to the listener set through setOnScrollListener. In onScroll it reads the adapter's
 * count, morePage and isComplete to choose a footer state. updateFooterState applies a state only
 * when it differs from the last one, and switching into the loading state is what calls
 * doLazyLoad. Callers report results through setLoadResultUI, setLoadResultCompleteUI or
 * hideFooter, and reset clears loadingInProgress.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.R;

public class LazyLoadListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called from updateFooterState each time the footer switches into the loading state, unless
     * the adapter's isLoadOver is set.
     */
    public interface OnLazyLoadListener {
        public void doLazyLoad();
    }

    private View footerView;
    /**
     * 加载项
     */
    private View footerProgress;
    /**
     * 加载标题
     */
    private TextView footerTitle;

    /**
     * 是否正在加载中
     */
    private boolean loadingInProgress;

    /**
     * Read on every scroll event for its item count and its morePage, isComplete and isLoadOver
     * flags.
     */
    private LazyloadListAdapter<?> lazyAdapter;

    /**
     * The caller's listener; the superclass listener stays this view, so events are inspected here
     * before being forwarded.
     */
    private OnScrollListener scrollListener;
    /**
     * 加载更多监听器
     */
    private OnLazyLoadListener lazyLoadListener;

    /**
     * 加载文案
     */
    private int loadingHint = R.string.lazy_refreshing;
    /**
     * 加载失败文案
     */
    private int errorHint = R.string.lazy_refresh_fail;
    /**
     * 加载完成文案
     */
    private int completeHint = R.string.lazy_refresh_complete;
    /**
     * The last state applied by updateFooterState; a request for the same state is dropped.
     */
    private int footerState;

    public LazyLoadListView(Context context, AttributeSet attrs, int defStyle,
                            int defStyleRes) {
        super(context, attrs);
        initView(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Hint setters take string resource ids; -1 makes the footer show empty text instead.
     */
    public void setLoadingHint(int hint) {
        this.loadingHint = hint;
    }

    public void setCompleteHint(int hint) {
        this.completeHint = hint;
    }

    public void setErrorHint(int hint) {
        this.errorHint = hint;
    }

    private void initView(Context context, AttributeSet attrs, int defStyle,
                          int defStyleRes) {

        // The footer is inflated without a parent, starts hidden and is added as a non-selectable
        // footer, so it takes no item selection.
        footerView = inflate(context, R.layout.lazy_list_footer, null);
        footerProgress = footerView.findViewById(R.id.lazy_list_foot_progressbar);
        footerTitle = (TextView) footerView
                .findViewById(R.id.lazy_list_foot_title);
        footerView.setVisibility(View.GONE);
        this.addFooterView(footerView, null, false);
        // This goes to super because the overridden setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public LazyLoadListView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public LazyLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context, attrs, defStyle, 0);
    }

    public LazyLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public void setAdapter(LazyloadListAdapter<?> adapter) {
        super.setAdapter(adapter);
        lazyAdapter = adapter;
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != scrollListener) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 清掉 当前脚布局
     */
    public void hideFooter() {
        if (footerView != null) {
            updateFooterState(FOOTER_STATE_HIDE);
        }
    }

    /**
     * 是否可以加载刷新
     * @param state
     */
    public void setCanLazyLoadUI(boolean state) {
        // Passing true changes nothing; only false hides the footer.
        if (!state) {
            updateFooterState(FOOTER_STATE_HIDE);
        }
    }

    public void setOnLazyLoadListener(OnLazyLoadListener l) {
        this.lazyLoadListener = l;
    }

    /**
     * True hides the footer. False switches to the failed state, which hides the progress bar and
     * sets the error hint without changing the footer's visibility.
     */
    public void setLoadResultUI(boolean state) {
        if (state) {
            updateFooterState(FOOTER_STATE_HIDE);
        } else {
            updateFooterState(FOOTER_STATE_LOAD_FAILED);
        }

    }

    public void reset() {
        // Clears the flag that the complete branch of onScroll sets, so the loading branch can
        // fire again.
        this.loadingInProgress = false;
    }

    public void setLoadResultCompleteUI() {
        this.updateFooterState(FOOTER_STATE_COMPLETE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (null != scrollListener) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // Without a LazyloadListAdapter set through setAdapter(LazyloadListAdapter), no lazy loading
        // happens at all.
        if (null != lazyAdapter) {
            // An empty adapter leaves the footer as it is and never triggers a load.
            if (lazyAdapter.getCount() == 0) {
                return;
            }
            // Example: a first visible position of 20 with 10 visible rows and a total of 30 gives
            // 30 == 30, so the last row is on screen.
            final boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
            // A load needs the end of the list on screen, no load in progress, and the adapter
            // reporting more pages.
            if (loadMore && !this.loadingInProgress && lazyAdapter.morePage) {
                updateFooterState(FOOTER_STATE_LOADING);
            } else if (lazyAdapter.isComplete) {
                updateFooterState(FOOTER_STATE_COMPLETE);
                // Marking the list as loading once everything is loaded stops the loading branch
                // from firing again until reset is called.
                this.loadingInProgress = true;
            } else if (!this.loadingInProgress) {
                // Hides the footer only while no load is marked in progress.
                updateFooterState(FOOTER_STATE_HIDE);
            }
        }
    }

    /**
     * State codes are only compared for equality; their values imply no order.
     */
    private static final int FOOTER_STATE_HIDE = 3;
    private static final int FOOTER_STATE_COMPLETE = 1;
    private static final int FOOTER_STATE_LOAD_FAILED = 2;
    private static final int FOOTER_STATE_LOADING = 0;

    private void updateFooterState(int state) {
        // Repeated scroll events pass the same state many times; returning early makes sure
        // doLazyLoad fires only on the switch into loading.
        if (footerState == state) {
            return;
        }
        if (footerView == null) {
            return;
        }
        // The new state is stored before the views change, so a repeat of the same state is
        // dropped even if it arrives while the listener is running.
        this.footerState = state;
        switch (state) {
            case FOOTER_STATE_COMPLETE:
                ///加载完成，但提示语保留
                footerView.setVisibility(View.VISIBLE);
                // The completed footer stays visible but takes no clicks.
                footerView.setClickable(false);
                footerProgress.setVisibility(View.GONE);
                if (completeHint != -1) {
                    footerTitle.setText(completeHint);
                } else {
                    footerTitle.setText("");
                }
                break;

            case FOOTER_STATE_LOAD_FAILED:
                footerProgress.setVisibility(View.GONE);
                if (errorHint != -1) {
                    footerTitle.setText(errorHint);
                } else {
                    footerTitle.setText("");
                }
                break;
            case FOOTER_STATE_HIDE:
                footerView.setVisibility(View.GONE);
                break;
            case FOOTER_STATE_LOADING:
                footerView.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                if (loadingHint != -1) {
                    footerTitle.setText(loadingHint);
                } else {
                    footerTitle.setText("");
                }
                // lazyAdapter is non-null here because onScroll, after its null check, is the only
                // caller that requests this state.
                if (lazyLoadListener != null && !lazyAdapter.isLoadOver) {
                    lazyLoadListener.doLazyLoad();
                }
                break;
        }
    }
}
