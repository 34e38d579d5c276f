/*
 * Pager adapter base that reuses page views. It keeps a pool of views, takes one out and binds it
 * for each page shown, and puts it back when the pager destroys that page. Subclasses supply
 * createView and bindView.
 */
package com.aldelin.linkage.viewpager;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager adapter base class, it wrap view using View more efficiently.
 */
public abstract class CycleViewPagerAdapter extends CyclePagerAdapter {

  private static final int GROUP_SIZE = 4;
  private List<View> mViews = new ArrayList<View>();

  public CycleViewPagerAdapter() {
    // createView runs during this constructor, before any subclass field initializers have run.
    for (int i = 0; i < GROUP_SIZE; ++i) {
      mViews.add(createView());
    }
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override
  public Object instantiateItem(ViewGroup view, int position) {
    View mv = getView(position);
    view.addView(mv);
    return mv;
  }

  @Override
  public void destroyItem(ViewGroup view, int position, Object object) {
    View v = (View) object;
    view.removeView(v);
    mViews.add(v);
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  private View getView(int position) {
    View view = null;

    if (mViews.size() == 0) {
      view = createView();
      // bindView receives the pager position, which can reach three times the real count, not the
      // real position.
      bindView(view, position);

    } else {
      view = mViews.get(0);
      mViews.remove(0);

      bindView(view, position);
    }

    return view;
  }

  public abstract View createView();
  public abstract void bindView(View view, int position);

}
