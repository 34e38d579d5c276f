/*
 * Horizontal tab strip bound to a ViewPager. setupTabs inflates one child per TabInfo, gives each
 * an ID derived from its index and selects the starting tab. Selection from a click, a focus
 * change or selectTab goes through setCurrentTab. setCurrentTab updates the selected state and
 * text size of the old and new child, hides the new tab's tip icon and moves the ViewPager. onDraw
 * paints an underline whose position follows scrollOffset, the pager's pixel offset supplied
 * through setScrollOffset, so the bar slides between tabs as pages move. setupTabs stores the
 * viewPager that selection, layout and drawing with tabs read.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.activity.IndicatorFragmentActivity;

import java.util.List;

public class TitleFlowIndicator extends LinearLayout implements View.OnClickListener,
View.OnFocusChangeListener{

	private static final String TAG = "TitleFlowIndicator";
	/** 默认的画线的宽度*/
	private static final float DEFAULT_LINE_THICKNESS = 4f;
	/** 默认线的颜色 */
	private static final int DEFAULT_LINE_COLOR = -15291;
	private static final float DEFAULT_LINE_OFFSET = 10f;
	private List<IndicatorFragmentActivity.TabInfo> tabs;
	private ViewPager viewPager;
	private boolean pendingScroll = false;

	private Paint strokePaint;// 底线画笔
	private Paint indicatorPaint;// 底线画笔
	private LayoutInflater inflater;
	/**
	 * Absolute page offset in pixels: the page index times the page width plus margin, plus the
	 * partial swipe.
	 */
	private int scrollOffset = 0; // 滚动的偏移量

	private Path indicatorPath = new Path();
	private int currentTab = 0;// 当前的项目位置
	/**
	 * Each tab child's ID is idBase plus its index, and onClick subtracts idBase to recover the
	 * page.
	 */
	private final int idBase = 0xFFFF00;// ID为0XFFFF00的位置
	private boolean changeOnClick = true;// 点击改变
	private int nextTabId = 0;// 下一个项目的ID
	private int tabWidth = 0;// 项目的宽度
	private int tabCount = 0;// 项目的总数
	private Context context;
	private ColorStateList textColors;
	private float normalTextSize;
	private float selectedTextSize;
	private float lineThickness;
	private float lineOffset;

	public TitleFlowIndicator(Context context) {
		super(context);
		this.context = context;
		initPaints(DEFAULT_LINE_THICKNESS, DEFAULT_LINE_COLOR);
	}

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setOnFocusChangeListener(this);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TitleIndicator);
		// styleable indices: 6 line color, 2 text color, 3/4 text sizes,
		// 5 line thickness, 7 line offset
		int lineColor = typedArray.getColor(6, DEFAULT_LINE_COLOR);
		textColors = typedArray
				.getColorStateList(2);
		normalTextSize = typedArray.getDimension(3, 0);
		selectedTextSize = typedArray.getDimension(4,
				normalTextSize);
		lineThickness = typedArray.getDimension(5,
				DEFAULT_LINE_THICKNESS);
		lineOffset = typedArray.getDimension(7, DEFAULT_LINE_OFFSET);
		initPaints(lineThickness, lineColor);
		typedArray.recycle();
	}

	/**
	 * @param lineThickness
	 *            画线的宽度
	 * @param lineColor
	 *            画线的颜色
	 * 
	 */
	private void initPaints(float lineThickness, int lineColor) {
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setStrokeWidth(lineThickness);
		strokePaint.setColor(lineColor);
		indicatorPaint = new Paint();
		indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		indicatorPaint.setColor(lineColor);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This local shadows the field and holds the offset relative to the current tab, scaled
		// down to tab width.
		float scrollOffset = this.scrollOffset;
		if (tabCount != 0) {
			tabWidth = getWidth() / tabCount;
			// Example: width 300, 3 tabs, page margin 0, currentTab 1 and field offset 450
			// (halfway to page 2). This gives tabWidth 100 and (450-300)/3=50 in integer
			// arithmetic. So left=10+100+50=160 and right=50+200=250.
			scrollOffset = (this.scrollOffset - (this.currentTab * (getWidth() + viewPager
					.getPageMargin())))
					/ tabCount;
		} else {
			tabWidth = getWidth();
		}
		final int width = tabWidth;
		final Path path = indicatorPath;
		path.rewind();
		// Only the left edge is inset, by the fixed constant rather than the lineOffset attribute.
		float left = DEFAULT_LINE_OFFSET + (width * currentTab)
				+ scrollOffset;
		float right = scrollOffset
				+ (width * (currentTab + 1));
		// The bar's height equals lineOffset, it sits lineThickness above the bottom, and every y
		// is shifted down by one pixel.
		float top = getHeight() - lineThickness - lineOffset;
		float bottom = getHeight() - lineThickness;
		path.moveTo(left, top + 1);
		path.lineTo(right, top + 1);
		path.lineTo(right, bottom + 1);
		path.lineTo(left, bottom + 1);
		path.close();
		canvas.drawPath(path, indicatorPaint);
	}

	private String getTabTitle(int position) {
		// Placeholder title used when tabs has no entry at this position.
		String s = "title " + position;
		if (tabs != null && tabs.size() > position) {
			s = tabs.get(position).getTitle();
		}
		return s;
	}

	private int getTabIconRes(int position) {
		int result = 0;
		if (tabs != null && tabs.size() > position) {
			result = tabs.get(position).getIconRes();
		}
		return result;
	}

	private boolean hasTabTip(int position) {
		boolean tip = false;
		if (tabs != null && tabs.size() > position) {
			tip = tabs.get(position).hasTips;
		}
		return tip;
	}

	public void setScrollOffset(int value) {
		scrollOffset = value;
		invalidate();
	}

	/**
	 * @param index 要选中的项目位置
	 * 
	 */
	public synchronized void selectTab(final int index) {
		// Selecting the tab that is already current does nothing.
		if (currentTab != index) {
			setCurrentTab(index);
			invalidate();
		}
	}

	/**
	 * 设置选择的第几个单项，以及项目的标题
	 * 
	 * @param currentItem
	 * @param tabs
	 * @param viewPager
	 */
	public void setupTabs(final int currentItem,
			List<IndicatorFragmentActivity.TabInfo> tabs, ViewPager viewPager) {
		// Clearing the children and resetting nextTabId makes the new tabs' IDs start at idBase
		// again, so click indices match list positions.
		removeAllViews();
		nextTabId = 0;
		this.viewPager = viewPager;
		this.tabs = tabs;
		// tabs must be non-null here.
		tabCount = this.tabs.size();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, getTabTitle(i), getTabIconRes(i), hasTabTip(i));
		}
		setCurrentTab(currentItem);
		invalidate();
	}
	
	public void setTabTipVisible(int position, boolean visible) {
		// position is a child index, which equals the tab index because setupTabs adds only tab
		// views.
		View tabView = getChildAt(position);
		ImageView titleTipsView = (ImageView) tabView
				.findViewById(R.id.tab_title_tips);
		if (visible) {
			titleTipsView.setVisibility(View.VISIBLE);
		} else {
			titleTipsView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param position
	 *            位置，项目的ID
	 * @param title
	 *            项目的标题
	 */
	protected void addTab(final int position, final String title,final int iconRes,
			boolean hasTip) {
		View tabView;
		// The first two tabs use one layout and every later tab uses the v2 layout.
		if (position < 2) {
			tabView = inflater
					.inflate(R.layout.title_flow_indicator, this, false);
		} else {
			tabView = inflater.inflate(R.layout.title_flow_indicator_v2, this,
					false);
		}
		TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
		ImageView titleTipsView = (ImageView) tabView
				.findViewById(R.id.tab_title_tips);
		if (textColors != null) {
			titleView.setTextColor(textColors);
		}
		if (normalTextSize > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
		}
		titleView.setText(title);
		if(iconRes > 0){
			titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		}
		if (hasTip) {
			titleTipsView.setVisibility(View.VISIBLE);
		} else {
			titleTipsView.setVisibility(View.GONE);
		}
		View seperatorLine = tabView.findViewById(R.id.tab_line);
		if (seperatorLine != null && position < tabs.size()) {
			seperatorLine.setVisibility(View.VISIBLE);
		}
		tabView.setId(idBase + nextTabId++);
		tabView.setOnClickListener(TitleFlowIndicator.this);
		// Inflating with this as parent but without attaching yields LinearLayout params, which
		// the cast relies on.
		LayoutParams tabLayoutParams = (LayoutParams) tabView
				.getLayoutParams();
		tabLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		addView(tabView);
		// Hands the inflated title view to the TabInfo so it can be updated later.
		IndicatorFragmentActivity.TabInfo tabInfo = tabs.get(position);
		if(tabInfo != null){
			tabInfo.setTitleView(titleView);
		}
	}
	
	private void addIndicatorLine() {
		View tabView = inflater.inflate(R.layout.title_flow_indicator_line,
				this, false);
		LayoutParams tabLayoutParams = (LayoutParams) tabView
				.getLayoutParams();
		tabLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		addView(tabView);
	}

	public void setDisplayedPage(int position) {
		currentTab = position;
	}

	public void setChangeOnClick(boolean value) {
		changeOnClick = value;
	}

	public boolean getChangeOnClick() {
		return changeOnClick;
	}

	@Override
	public void onClick(View v) {
		final int pageIndex = v.getId() - idBase;
		// Selection and the pager move happen before the tab's own click listener is notified.
		setCurrentTab(pageIndex);
		if (tabs != null) {
			IndicatorFragmentActivity.TabInfo tabInfo = tabs.get(pageIndex);
			if (tabInfo != null && tabInfo.getOnTabClickListener() != null) {
				tabInfo.getOnTabClickListener().onTabClick(pageIndex);
			}
		}
	}

	public int getTabCount() {
		return getChildCount();
	}

	/**
	 * 设置当前选择的项目
	 * 
	 * @param position
	 */
	public synchronized void setCurrentTab(int position) {
		// getTabCount counts child views, so an out-of-range index is ignored, including any call
		// before setupTabs.
		if (position < 0 || position >= getTabCount()) {
			return;
		}
		View oldTab = getChildAt(currentTab);
		if (oldTab != null) {
			oldTab.setSelected(false);
			updateTabTextSize(oldTab, false);
		}
		currentTab = position;
		View newTab = getChildAt(currentTab);
		newTab.setSelected(true);
		updateTabTextSize(newTab, true);
		ImageView titleTipsView = (ImageView) newTab
				.findViewById(R.id.tab_title_tips);
		// A tab's tip icon is hidden as soon as the tab is selected.
		titleTipsView.setVisibility(View.GONE);
		viewPager.setCurrentItem(currentTab);
		invalidate();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	private void updateTabTextSize(View tabView, boolean selected) {
		TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
		float size = selected ? selectedTextSize : normalTextSize;
		// A size of 0, meaning no attribute was given, leaves the text size unchanged;
		// selectedTextSize defaults to normalTextSize.
		if (size > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on the strip itself is forwarded to the current tab, and focus landing on a tab
		// child selects that tab.
		if (v == this && hasFocus && getTabCount() > 0) {
			getChildAt(currentTab).requestFocus();
		} else if (hasFocus) {
			int index = getTabCount();
			for (int i = 0; i < index; i++) {
				if (getChildAt(i) == v) {
					setCurrentTab(i);
					break;
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Seeds the offset for a non-zero starting tab so the underline begins under it before any
		// scroll arrives. Example: width 300, margin 0, currentTab 2 gives 600, and onDraw then
		// computes (600-600)/3=0.
		if (scrollOffset == 0 && currentTab != 0) {
			scrollOffset = (getWidth() + viewPager.getPageMargin())
					* currentTab;
		}
	}
}
