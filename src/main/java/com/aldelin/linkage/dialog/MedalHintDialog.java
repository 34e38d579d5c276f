/*
 * Shows a full-width translucent dialog holding a cycling pager of medal images and names with a
 * dot indicator below. The view, adapter and page listener are all built in the constructor, and
 * the adapter reads the medals list live, so its contents at construction decide the dot count.
 * PageChangeListener keeps currentPage and the dots in step with the pager. A tap on the root view
 * dismisses, and the check link opens the medal wall for a logged-in user before also dismissing.
 */
package com.aldelin.linkage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.MedalEntity;
import com.aldelin.linkage.ui.activity.MedalWallActivity;
import com.aldelin.linkage.widget.CycleViewPager;
import com.aldelin.linkage.widget.CycleViewPagerAdapter;
import com.aldelin.linkage.widget.DotView;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.ArrayList;

public class MedalHintDialog implements View.OnClickListener {
  private Dialog dialog;
  private DotView dots;
  private CycleViewPager viewPager;
  private MedalPagerAdapter adapter;
  private ArrayList<MedalEntity> medals;
  private Activity activity;
  private int currentPage;

  public MedalHintDialog(Activity activity) {
    this.activity = activity;
    // This constructor starts with an empty list, so the pager has no pages and the dot total is
    // zero.
    this.medals = new ArrayList<MedalEntity>();
    initView(activity);
  }

  public MedalHintDialog(Activity activity, ArrayList<MedalEntity> medalEntity) {
    this.activity = activity;
    // Keeps the caller's list itself rather than a copy, so the adapter sees later changes to it.
    this.medals = medalEntity;
    initView(activity);
  }

  private void initView(Context context) {
    // Uses a translucent, title-less framework theme; the inflated view's minimum width is set to
    // the screen width so the dialog fills it.
    dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    LayoutInflater lif = LayoutInflater.from(context);
    View v = lif.inflate(R.layout.dialog_medal_hint, null);
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    v.setMinimumWidth(dm.widthPixels);
    viewPager = (CycleViewPager) v.findViewById(R.id.viewpager);
    dots = (DotView) v.findViewById(R.id.dots);
    adapter = new MedalPagerAdapter();
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(new PageChangeListener());
    v.findViewById(R.id.dialog_medal_hint).setOnClickListener(this);
    v.findViewById(R.id.rl_content).setOnClickListener(this);
    v.findViewById(R.id.tv_check).setOnClickListener(this);
    // The dots are hidden only for exactly one medal; with zero or several they stay visible.
    if (medals.size() == 1) {
      dots.setVisibility(View.INVISIBLE);
    } else {
      dots.setVisibility(View.VISIBLE);
    }
    dots.setTotal(adapter.getRealCount());
    // The guard keeps the modulo from dividing by zero when there are no medals; on construction
    // currentPage is 0, so the pager starts on the first page.
    if (adapter.getRealCount() > 0) {
      currentPage %= adapter.getRealCount();
    }
    viewPager.setCurrentItem(currentPage);
    dialog.setContentView(v);
  }

  public void show() {
    dialog.show();
  }

  public void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_check:
        // After the login check, execution falls through into the next case, so tapping the check
        // link always dismisses the dialog too, logged in or not.
        if (App.getApplication().getCurrentUser().checkLogin(activity)) {
          activity.startActivity(new Intent(activity, MedalWallActivity.class));
        }

      case R.id.dialog_medal_hint:
        dismiss();
        break;
      // Taps on rl_content land here and do nothing, which keeps them from closing the dialog.
      default:
        break;
    }
  }

  private class MedalPagerAdapter extends CycleViewPagerAdapter implements View.OnClickListener {
    @Override public void bindView(View v, int position) {
      RemoteImageView remoteImageView = (RemoteImageView) v.findViewById(R.id.iv_medal);
      remoteImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      remoteImageView.setDefaultImageResource(R.drawable.medal_default);
      remoteImageView.setErrorImageResource(R.drawable.medal_default);
      TextView medalName = (TextView) v.findViewById(R.id.tv_add_medal_name);
      // The pager position is folded onto the list; with 3 medals, position 7 binds medals.get(1).
      // An empty image address shows the default medal drawable instead.
      if (!TextUtils.isEmpty(medals.get(getRealPosition(position)).medalLightImg)) {
        remoteImageView.setImageUri(medals.get(getRealPosition(position)).medalLightImg);
      } else {
        remoteImageView.setImageResource(R.drawable.medal_default);
      }
      medalName.setText(
          activity.getString(R.string.get_medal_name, medals.get(getRealPosition(position)).medalName));
      // Stores the real list index on the page view under R.id.index.
      v.setTag(R.id.index, getRealPosition(position));
      v.setOnClickListener(this);
    }

    @Override public View createView() {
      View view =
          LayoutInflater.from(activity).inflate(R.layout.item_medal_view_pager, null);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return view;
    }

    @Override public int getRealPosition(int position) {
      // Example: 4 medals and position 10 give 10 % 4 = 2; the count must be nonzero for this to
      // work.
      return position % getRealCount();
    }

    @Override public int getRealCount() {
      return medals.size();
    }

    @Override public int getItemPosition(Object object) {
      // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged instead of
      // reusing the old ones.
      return POSITION_NONE;
    }

    @Override public void onClick(View v) {

    }
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override public void onPageScrolled(int i, float v, int i2) {

    }

    @Override public void onPageSelected(int position) {
      // Remembers the selected pager position and moves the dot indicator to match.
      currentPage = position;
      dots.setIndex(position);
    }

    @Override public void onPageScrollStateChanged(int i) {

    }
  }
}
