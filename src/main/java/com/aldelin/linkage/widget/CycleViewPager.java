/*
 * Makes a ViewPager loop over a CyclePagerAdapter by keeping the current page in a middle band,
 * from getRealCount() to twice that minus one, and jumping back into it without animation when it
 * drifts out. Base-class page events go through an inner forwarder, which recenters when scrolling
 * goes idle and maps positions with getRealPosition before passing them to the listener stored by
 * setOnPageChangeListener. setCurrentItem treats targets as points on a ring and scrolls the
 * shorter way.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CycleViewPager extends ViewPager {
	protected CyclePagerAdapter mAdapter;
	protected OnPageChangeListener mPagelistener;

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The forwarder has to be set on the superclass because the overridden setter below only
		// stores the caller's listener.
		super.setOnPageChangeListener(new PageChangeForwarder());
	}

	public CycleViewPager(Context context) {
		super(context);
		super.setOnPageChangeListener(new PageChangeForwarder());
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mPagelistener = listener;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (adapter instanceof CyclePagerAdapter) {
			super.setAdapter(adapter);
			mAdapter = (CyclePagerAdapter) adapter;
			// Starts at the first position of the middle band, so there is room to scroll both
			// ways.
			super.setCurrentItem(mAdapter.getRealCount());
		} else {
			throw new IllegalArgumentException("The adapter must be CycleViewPagerAdapter!");
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter != null && mAdapter.getRealCount() > 0) {
			moveItemIfNeed();
			int realCount = mAdapter.getRealCount();
			// Both positions become ring indexes. Example: realCount 5, current page 7, item 4
			// gives indexes 2 and 4, forward 2 and backward 3, so the pager goes to 9. Item 0
			// gives backward 2 and forward 3, so it goes to 5.
			int firstCount = getCurrentItem() % realCount;
			int seconedCount = item % realCount;
			int forwardItem = 0;// 前进数
			int backwardItem = 0;// 后退数
			if (seconedCount > firstCount) {
				forwardItem = seconedCount - firstCount;
				backwardItem = realCount - seconedCount + firstCount;
			} else {
				backwardItem = firstCount - seconedCount;
				forwardItem = realCount - firstCount + seconedCount;
			}
			// A tie goes forward. When the target index equals the current one, backward is 0 and
			// the page stays put.
			if (forwardItem > backwardItem) {
				super.setCurrentItem(getCurrentItem() - backwardItem, smoothScroll);
			} else {
				super.setCurrentItem(getCurrentItem() + forwardItem, smoothScroll);
			}

		}
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * 滚动到列表的中间页，实现循环这个特效
	 */
	private void moveItemIfNeed() {
		if (mAdapter != null) {
			int realCount = mAdapter.getRealCount();
			int currentItem = getCurrentItem();
			// Example: realCount 5 and page 11 jumps to 5 + 11 % 5 = 6, which shows the same item.
			if (realCount > 0 && (currentItem < realCount || currentItem >= realCount * 2)) {
				super.setCurrentItem(realCount + currentItem % realCount, false);
			}
		}
	}

	// 为了遮蔽掉SDK内部 对 page事件监听的调用，提供一个PageChangeForwarder来转发事件。
	class PageChangeForwarder implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			if (ViewPager.SCROLL_STATE_IDLE == state) {
				moveItemIfNeed();
			}
			if (mPagelistener != null) {
				mPagelistener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mPagelistener != null) {
				// Raw pager positions are reduced with getRealPosition so the listener sees item
				// indexes.
				position = mAdapter.getRealPosition(position);
				mPagelistener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Without an adapter the listener is told position 0.
			position = mAdapter != null ? mAdapter.getRealPosition(position) : 0;
			if (mPagelistener != null) {
				mPagelistener.onPageSelected(position);
			}
		}
	}

}
