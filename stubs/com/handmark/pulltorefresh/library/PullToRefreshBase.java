/* Stand-in for the handmark PullToRefresh library, modified fork (not served by any registry): a small
   working replacement with only the members this app calls. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a scrollable view between a header and a footer indicator. Pulling down at the top of
 * the view (or up at its bottom) far enough and letting go starts a refresh: the indicator stays
 * open and the {@link OnRefreshListener} is called until {@link #onRefreshComplete()}.
 *
 * @param <T> the view that is pulled
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which ends of the view can be pulled; also the end of the current refresh.
     */
    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The indicator opens by half the distance the finger moves. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mTouchSlop;
    /** Indicator height at which letting go refreshes, and at which it stays while refreshing. */
    private final int mRefreshHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private CharSequence mLastUpdatedLabel;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;

    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            if (mRefreshing) {
                updateIndicator(mRefreshHeight);
            }
        }
    };

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = refreshableView;
        mHeaderView = createIndicator(context);
        mFooterView = createIndicator(context);
        addView(mHeaderView);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterView);
    }

    private static TextView createIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * The end that was pulled for the current (or last) refresh: PULL_FROM_START or PULL_FROM_END.
     */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    /**
     * Ends the refresh and closes the indicator.
     */
    public void onRefreshComplete() {
        // Closes the indicator at once, even when no refresh is running; the handmark library
        // scrolls it shut, and only while refreshing.
        mRefreshing = false;
        updateIndicator(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event.getY() - mInitialY);
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. on the empty view.
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - mInitialY;
                startDragIfPulled(diff);
                if (mIsBeingDragged) {
                    updateIndicator((int) (Math.abs(diff) / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (Math.abs(event.getY() - mInitialY) / FRICTION >= mRefreshHeight) {
                        mRefreshing = true;
                        updateIndicator(mRefreshHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        updateIndicator(0);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts a pull when the finger has moved past the touch slop towards an end that the mode
     * allows and that the view has scrolled to.
     */
    private void startDragIfPulled(float diff) {
        if (mIsBeingDragged || mRefreshing) {
            return;
        }
        if (diff > mTouchSlop && mMode != Mode.PULL_FROM_END && !mRefreshableView.canScrollVertically(-1)) {
            mCurrentMode = Mode.PULL_FROM_START;
            mIsBeingDragged = true;
        } else if (diff < -mTouchSlop && mMode != Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(1)) {
            mCurrentMode = Mode.PULL_FROM_END;
            mIsBeingDragged = true;
        }
    }

    /**
     * Opens the indicator of the current end to the given height (0 closes both) and sets its text.
     */
    private void updateIndicator(int height) {
        TextView indicator = mCurrentMode == Mode.PULL_FROM_END ? mFooterView : mHeaderView;
        TextView other = indicator == mHeaderView ? mFooterView : mHeaderView;
        other.getLayoutParams().height = 0;
        other.requestLayout();
        boolean fromStart = indicator == mHeaderView;
        CharSequence text;
        if (mRefreshing) {
            text = fromStart ? "正在刷新…" : "正在加载…";
        } else if (height >= mRefreshHeight) {
            text = fromStart ? "松开立即刷新" : "松开立即加载";
        } else {
            text = fromStart ? "下拉刷新" : "上拉加载更多";
        }
        if (!TextUtils.isEmpty(mLastUpdatedLabel)) {
            text = text + "\n" + mLastUpdatedLabel;
        }
        indicator.setText(text);
        indicator.getLayoutParams().height = height;
        indicator.requestLayout();
    }
}
