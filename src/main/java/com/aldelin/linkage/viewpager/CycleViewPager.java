/*
 * Makes a ViewPager loop. The adapter exposes three copies of its real pages, the pager starts in
 * the middle copy, and once a scroll settles it jumps without animation to the same real page in
 * the middle copy. An internal listener, installed by both constructors, does that jump and passes
 * events on to the caller's listener with real positions.
 */
package com.aldelin.linkage.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Use CyclePagerAdapter to cycle .
 */
public class CycleViewPager extends ViewPager {

  protected CyclePagerAdapter mAdapter;
  protected OnPageChangeListener mPagelistener;

  public CycleViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setOnPageChangeListener(new ScrollPageListener());
  }

  public CycleViewPager(Context context) {
    super(context);
    super.setOnPageChangeListener(new ScrollPageListener());
  }

  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    // The listener is stored rather than passed to super, so the internal ScrollPageListener stays
    // installed and relays events to it.
    mPagelistener = listener;
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    if (!(adapter instanceof CyclePagerAdapter)) {
      // A null adapter also fails the instanceof test and is rejected.
      throw new IllegalArgumentException("The adapter must be CycleViewPagerAdapter!");
    }

    super.setAdapter(adapter);
    mAdapter = (CyclePagerAdapter) adapter;
    // This calls super because the override reduces targets modulo the real count and so could not
    // reach the middle copy. Index realCount is real page 0 in that copy.
    super.setCurrentItem(mAdapter.getRealCount());
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    if (mAdapter != null && mAdapter.getRealCount() > 0) {
      int size = mAdapter.getRealCount();
      int current = getCurrentItem() % size;

      // Calculate the right real item, forward or backward.
      int forward, backward;
      // Picks the shorter way round. Example: with five pages, current index 7 (real page 2) and
      // target 0, forward is 3 and backward is 2, so index 5 is chosen, which is real page 0.
      item = item % size;
      if (item > current) {
        forward = item - current;
        backward = (size - item) + current;
      } else {
        forward = (size - current) + item;
        backward = current - item;
      }

      if (forward > backward) {
        item = getCurrentItem() - backward;
      } else {
        item = getCurrentItem() + forward;
      }

      super.setCurrentItem(item, smoothScroll);
    }
  }

  @Override
  public void setCurrentItem(int item) {
    setCurrentItem(item, true);
  }

  private void moveItemIfNeed() {
    if (mAdapter != null && mAdapter.getRealCount() > 0) {
      int scale = mAdapter.getRealCount();
      int current = getCurrentItem();
      // Example: with five pages, index 10 is outside 5 to 9, so it moves to 10 % 5 + 5 = 5, the
      // same real page.
      if (current < scale || current >= scale * 2) {
        // Move the position to centre, which have the same real position of current.
        super.setCurrentItem(current%scale + scale, false);
      }
    }
  }

  /**
   * Just for cycle automatically when scrolling.
   */
  class ScrollPageListener implements OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
      if (state == SCROLL_STATE_IDLE) {
        moveItemIfNeed();
      }

      if (mPagelistener != null) {
        mPagelistener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      if (mPagelistener != null) {
        position = mAdapter.getRealPosition(position);
        mPagelistener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      int realPosition = 0;
      if (mAdapter != null) {
        realPosition = mAdapter.getRealPosition(position);
      }

      if (mPagelistener != null) {
        mPagelistener.onPageSelected(realPosition);
      }
    }
  }
}
