/*
 * Runs the first-launch guide. onCreate only calls judgeLocationPermission; the work happens in
 * the doLocationResult override. That method starts two background services, overwrites the app's
 * area entity, and checks the guide-shown flag: if the guide was already seen it opens
 * WelcomeActivity and finishes, and on a first run it sets the flag. prepareData then builds the
 * pager pages, preferring navigation images cached on disk and falling back to four bundled
 * drawables. showViewPager wires up the pages, the dot indicator and the start button that opens
 * WelcomeActivity.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.service.EnterService;
import com.aldelin.linkage.service.SelfParamsDealService;
import com.aldelin.linkage.ui.base.BaseActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.widget.DotView;
import com.aldelin.mobilelibrary.util.StorageUtil;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.ArrayList;

/**
 * 类GuideActivity的功能描述:开机页
 */
public class GuideActivity extends BaseActivity {
	private GuidePagerAdapter myAdapter;
	private ArrayList<View> mListViews;
	private DotView mDotView;
	private View mStartApp;
	/**
	 * Bundled pages, used when no cached navigation image could be decoded.
	 */
	private int[] mRes = { R.drawable.custom_boot_page_1,
			R.drawable.boot_page_2, R.drawable.boot_page_3,
			R.drawable.custom_boot_page_4 };
	private ViewPager myViewPager;
	private View mDelayView;
	private String[] mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		judgeLocationPermission();
	}

	@Override
	protected void doLocationResult() {
		startService(new Intent(this, SelfParamsDealService.class));
		// Overwrites the application's area entity from a newly constructed AreaSpecialEntity.
		App.getApplication().getAreaSpecialEntity()
				.copyEntity(new AreaSpecialEntity());
		startService(new Intent(this, EnterService.class));
		// The flag is set the first time the guide is shown, so later launches take the
		// WelcomeActivity branch.
		if (AppPrefs.isGuideShown()) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		} else {
			AppPrefs.setGuideShown(true);
		}
		setContentView(R.layout.activity_frist_loading);
		mDelayView = findViewById(R.id.delay_view);
		myAdapter = new GuidePagerAdapter();
		myViewPager = (ViewPager) findViewById(R.id.loading_viewpager);
		mDotView = (DotView) findViewById(R.id.dots);
		mStartApp = findViewById(R.id.start_app);
		mStartApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this,
						WelcomeActivity.class));
				finish();
			}

		});

		// 初始化引导页视图列表
		prepareData();
	}

	private void prepareData() {
		mListViews = new ArrayList<View>();
		// The navigation images are stored as their comma-separated URLs, each cached by
		// SelfParamsDealService under its hashed name. Empty segments and files that fail to
		// decode are skipped.
		String imagePaths = AppPrefs.getNavigationImg();
		// The cached images are read from the linkage/iconImage disk directory.
		String iconDir = StorageUtil.getDiskDir("linkage/iconImage", getApplicationContext()).getPath();
		if (!TextUtils.isEmpty(imagePaths)) {
			mUrls = imagePaths.split(",");
			for (int i = 0; i < mUrls.length; i++) {
				if (!TextUtils.isEmpty(mUrls[i])) {
					Bitmap bmp = BitmapFactory.decodeFile(StringUtils
							.join(iconDir, "/", SelfParamsDealService.toFileName(mUrls[i])));
					if (bmp != null) {
						ImageView img = new ImageView(this);
						img.setScaleType(ScaleType.FIT_XY);
						img.setImageBitmap(bmp);
						mListViews.add(img);
					}
				}
			}
		}
		// If nothing was decoded, including when the preference is empty, the four bundled
		// drawables become the pages.
		if (CollectionUtils.isEmpty(mListViews)) {
			for (int i = 0; i < mRes.length; i++) {
				ImageView img = new ImageView(this);
				img.setScaleType(ScaleType.FIT_XY);
				img.setImageResource(mRes[i]);
				mListViews.add(img);
			}
		}
		showViewPager();
	}

	private void showViewPager() {
		// The delay view works as a one-time guard: the first call hides it and builds the pager,
		// and any later call returns at once.
		if (mDelayView.getVisibility() == View.VISIBLE) {
			mDelayView.setVisibility(View.GONE);
		} else {
			return;
		}

		// With one page or none there is no later page to swipe to, so the start button is shown
		// right away.
		if (mListViews.size() <= 1) {
			mStartApp.setVisibility(View.VISIBLE);
		} else {
			mStartApp.setVisibility(View.GONE);
		}
		mDotView.setTotal(mListViews.size());
		mDotView.setIndex(0);
		myViewPager.setAdapter(myAdapter);
		myViewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The start button appears only on the last page; with four pages that is position
				// 3.
				if (position == (mListViews.size() - 1)) {
					mStartApp.setVisibility(View.VISIBLE);
				} else {
					mStartApp.setVisibility(View.GONE);
				}
				mDotView.setIndex(position);
			}

		});
		myViewPager.setCurrentItem(0);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			return paramView == paramObject;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once in prepareData and reused. The same view is added and returned
			// as the page key, which matches the identity check in isViewFromObject.
			container.addView(mListViews.get(position),
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view is detached from the pager but kept in mListViews, so instantiateItem
			// can add it again later.
			myViewPager.removeView(mListViews.get(position));
		}

	}

}
