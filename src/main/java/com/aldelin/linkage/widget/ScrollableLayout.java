package com.aldelin.linkage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it
 * scrolls. The content child gets the full height of this layout. Dragging up first hides the
 * header; dragging down shows it again once the helper's scrollable view is at its top. A fling
 * up that hides the header goes on in the scrollable view.
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * The helper reports whether the inner scrollable view is at its top, and takes over flings
     * that pass the header.
     */
    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    /** Scroll range: the height of the header. */
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /** True while the running fling moves the content up, so it can go on in the content. */
    private boolean flingUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            // The header is measured with no height limit, so its full height is known whatever
            // room is left.
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams params = (LayoutParams) header.getLayoutParams();
            // The margins count as part of the range. A 200 px header with 8 px top and bottom
            // margins gives 216.
            maxY = header.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        }
        // Taller than the screen by the header, so the content fills the screen when the header
        // is scrolled away.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            lastY = downY;
            dragging = false;
            // A touch during a fling stops it, so the finger catches the layout where it is.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - downX);
            float dy = ev.getY() - downY;
            // Only a move that passes the touch slop and is more vertical than horizontal is
            // considered.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
                boolean up = dy < 0;
                // Upward moves are taken while part of the header still shows. Downward moves are
                // taken only when the header is partly hidden and the inner view is at its top.
                // Otherwise the child scrolls its own content.
                if ((up && getScrollY() < maxY) || (!up && getScrollY() > 0 && helper.isAtTop())) {
                    dragging = true;
                    // The drag starts from this point, not from the down point, so the layout does
                    // not jump by the slop.
                    lastY = ev.getY();
                }
            }
            break;
        default:
            break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent and the child
        // receives a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is created on demand and recycled on up or cancel, so each gesture starts
        // fresh.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving up gives a positive delta and hides the header. scrollTo keeps the
            // result within range.
            float deltaY = lastY - ev.getY();
            lastY = ev.getY();
            scrollBy(0, (int) deltaY);
            break;
        case MotionEvent.ACTION_UP:
            // Velocity is in pixels per second, capped at the system maximum.
            velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
            int velocityY = (int) velocityTracker.getYVelocity();
            if (Math.abs(velocityY) > minimumVelocity) {
                // A negative velocity is an upward finger, which moves the content up.
                flingUp = velocityY < 0;
                // The fling may run far past maxY. computeScroll hands everything beyond the
                // header to the inner view.
                scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, Integer.MAX_VALUE);
                invalidate();
            }
            recycleVelocityTracker();
            dragging = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            recycleVelocityTracker();
            dragging = false;
            break;
        default:
            break;
        }
        // Returning true keeps the rest of the gesture here even when the touch starts on this
        // layout itself.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The raw scroller position is compared before clamping, so overshoot past the header
            // is detected.
            if (flingUp && y >= maxY) {
                // The header is gone: the rest of the fling moves the content.
                scrollTo(0, maxY);
                int velocity = (int) scroller.getCurrVelocity();
                scroller.forceFinished(true);
                // The remaining distance and time go to the helper. With maxY 400, y 420 and a
                // final y of 1500, it receives 1080 px.
                helper.fling2(velocity, scroller.getFinalY() - y, scroller.getDuration()
                        - scroller.timePassed());
                return;
            }
            scrollTo(0, y);
            // A downward fling stops once the header is fully shown, and nothing is passed on.
            if (!flingUp && y <= 0) {
                scroller.forceFinished(true);
                return;
            }
            // Invalidating keeps computeScroll running on the next frame until the fling ends.
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including the scrollBy calls from drags, stays between 0 and maxY.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
