/*
 * Feeds CycleViewPager pages from a small pool of reused views. The constructor fills the pool
 * with four views from createView. instantiateItem takes a pooled view, or creates one if the pool
 * is empty, binds it with bindView and adds it. destroyItem removes the view and puts it back in
 * the pool.
 */
package com.aldelin.linkage.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CycleViewPagerAdapter extends CyclePagerAdapter {

	private List<View> mViews = new ArrayList<>();

	public CycleViewPagerAdapter() {
		super();
		for (int i = 0; i < 4; i++)
			mViews.add(createView());
	}

	@Override
	public abstract int getRealCount();

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page object is the view itself, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View cacheView = getView(position);
		container.addView(cacheView);
		return cacheView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View cvead = (View) object;
		container.removeView(cvead);
		mViews.add(cvead);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	private View getView(int position) {
		View cacheView;
		if (mViews.size() == 0) {
			cacheView = createView();
			// bindView gets the raw pager position, not one passed through getRealPosition.
			bindView(cacheView, position);
		} else {
			cacheView = mViews.get(0);
			mViews.remove(0);
			bindView(cacheView, position);
		}
		return cacheView;
	}

	public abstract View createView();

	public abstract void bindView(View view, int position);

	@Override
	public abstract int getRealPosition(int position);
}
