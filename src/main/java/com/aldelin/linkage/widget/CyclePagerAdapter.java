package com.aldelin.linkage.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter for cyclic pagers.
 */

public abstract class CyclePagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        // Three times the real count, unless there is only a single item
        final int realCount = getRealCount();
        // Three copies of the data let the pager wrap in both directions. A single item is not
        // repeated, so it cannot be swiped. For example, 4 items give 12 virtual pages, while 0
        // items give 0.
        return realCount != 1 ? realCount * 3 : 1;
    }

    /**
     * @return real count (that is count of your real data)
     */
    public abstract int getRealCount();

    /**
     * Calculate real position from virtual position.
     *
     * @param vPosition virtual position
     * @return real position
     */
    public abstract int getRealPosition(int vPosition);
}
