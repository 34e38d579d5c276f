/*
 * A pager for a fixed list of views whose swipe gestures stay off until enableSlidingGesture(true)
 * is called. BannerAdapter maps each pager position onto the list by modulo, so the same View
 * objects come round again, and it moves a View from its old container into the new one when
 * needed.
 */
package com.aldelin.linkage.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.linkage.widget.CyclePagerAdapter;
import com.aldelin.linkage.widget.CycleViewPager;

import java.util.List;

public class Banner extends CycleViewPager{

  /**
   * Starts false, so a new Banner ignores swipes.
   */
  private boolean isEnable;

  public Banner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Banner(Context context) {
    super(context);
  }

  public void enableSlidingGesture(boolean enable) {
    isEnable = enable;
  }

  @Override
  public boolean onTouchEvent(MotionEvent arg0) {
    if (isEnable) {
      return super.onTouchEvent(arg0);
    } else {
      // Returning false here and from onInterceptTouchEvent leaves the touch to other views, so
      // the pages cannot be dragged.
      return false;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent arg0) {
    if (isEnable) {
      return super.onInterceptTouchEvent(arg0);
    } else {
      return false;
    }
  }


  public static class BannerAdapter extends CyclePagerAdapter {
    private List<View> mViews;

    public BannerAdapter(List<View> frags) {
      mViews = frags;
    }

    @Override
    public int getRealPosition(int position) {
      // Example: with three views, position 4 maps to index 1. The list must not be empty, because
      // a size of zero makes the modulo throw ArithmeticException.
      return position % mViews.size();
    }

    @Override
    public int getRealCount() {
      return mViews.size();
    }

    public long getItemId(int position) {
      return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      int index = getRealPosition(position);
      View view = mViews.get(index);
      // Several pager positions share one View, and a View can have only one parent, so it is
      // detached from its old container before being added.
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      int index = getRealPosition(position);
      container.removeView(mViews.get(index));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return (View) object == view;
    }

    public View getItem(int position) {
      return mViews.get(getRealPosition(position));
    }
  }
}
