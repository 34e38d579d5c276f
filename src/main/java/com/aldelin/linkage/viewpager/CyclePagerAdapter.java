package com.aldelin.linkage.viewpager;

import android.support.v4.view.PagerAdapter;

/**
 * PagerAdapter implementation of  cycle with 3
 */
public abstract class CyclePagerAdapter extends PagerAdapter {

  @Override
  public int getCount() {
    return getRealCount() * 3;
  }

  /**
   * Get current real position.
   *
   * @param position the logic position
   * @return the real position
   */
  public abstract int getRealPosition(int position);

  public abstract int getRealCount();

}
