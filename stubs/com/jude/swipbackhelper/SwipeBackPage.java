/* Stand-in for SwipeBackHelper's SwipeBackPage (com.jude.swipbackhelper, not served by any
 * registry): a small working replacement with only the members this app calls. It holds the
 * window's content; a drag that starts at the left edge moves the content with the finger and,
 * released past a third of the width, finishes the activity. */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackPage extends FrameLayout {

	private final Activity activity;
	private final int edgeSize;
	private final int touchSlop;
	private boolean swipeEnabled = true;
	private boolean tracking;
	private float downX;
	private float downY;

	SwipeBackPage(Activity activity) {
		super(activity);
		this.activity = activity;
		edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** Turns swiping back on or off. */
	public void setSwipeBackEnable(boolean enable) {
		swipeEnabled = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tracking = swipeEnabled && ev.getX() < edgeSize;
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// Taps and vertical drags at the edge still go to the content.
				return tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		View content = getChildAt(0);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				content.setTranslationX(Math.max(0, ev.getX() - downX));
				break;
			case MotionEvent.ACTION_UP:
				tracking = false;
				if (content.getTranslationX() > getWidth() / 3f) {
					content.animate().translationX(getWidth()).withEndAction(new Runnable() {
						@Override
						public void run() {
							activity.finish();
							activity.overridePendingTransition(0, 0);
						}
					});
				} else {
					content.animate().translationX(0);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				content.animate().translationX(0);
				break;
		}
		return true;
	}
}
