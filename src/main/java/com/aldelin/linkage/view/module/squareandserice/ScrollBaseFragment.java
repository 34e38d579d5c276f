/*
 * Base class for the list tabs hosted by SquareDetailNewActivity3, where a shared header sits
 * above the lists and moves as they scroll. Each subclass supplies its layout, its ListView and
 * its adapter. The base adds a blank header whose top padding sets its height, so list content
 * starts below the real header. It saves the scroll position from OnScroll and passes scroll
 * events to mScrollTabHolder, and adjustScroll puts that position back when pages switch. The
 * fragment registers with EventDispatchManager in onCreate and unregisters in onDestroy. The
 * inflater saved in onCreateView is needed before any header reset.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.eventbus.EventResetScrollFragmentTop;
import com.aldelin.linkage.view.widget.pager.ScrollTabHolderFragment;
import com.aldelin.mobile.library.event.EventDispatchManager;

import java.lang.reflect.Constructor;

public abstract class ScrollBaseFragment extends ScrollTabHolderFragment
		implements View.OnClickListener {

	private static final String ARG_POSITION = "position";
	private int mPosition;
	private ListView mListView;
	public View placeHolderView;
	public View rootView;
	protected SquareDetailNewActivity3 mSquareDetailNewActivity;
	LayoutInflater inflater;
	private final int BSSEEID = 12345678;
	/**
	 * firstVisibleIndex and top are written by OnScroll and read back by adjustScroll to restore
	 * the list.
	 */
	int firstVisibleIndex = 0;
	int top = 0;
	int headerTranslationY = 0;
	protected InformationVo mInformationVo;

	/**
	 * Reflection needs a public no-arg constructor. On any failure the stack trace is printed and
	 * null is returned.
	 */
	public static Fragment newInstance(int position,
			Class<?> fragmentWrapFragmentClass) {
		Fragment f = null;
		try {
			Constructor<?> mConstructor = fragmentWrapFragmentClass
					.getConstructor();
			f = (Fragment) mConstructor.newInstance();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventDispatchManager.instance().register(this);
		// The fragment must have been created through newInstance; otherwise getArguments() is
		// null here.
		mPosition = getArguments().getInt(ARG_POSITION);

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The cast requires the host activity to be SquareDetailNewActivity3.
		mSquareDetailNewActivity = (SquareDetailNewActivity3) getActivity();
		mInformationVo = mSquareDetailNewActivity.getInformationVo();
		rootView = inflater.inflate(this.getFragmentViewResId(), null);
		return rootView;
	}

	/**
	 * The top padding becomes the blank header's height; top = 200 pushes the first real row 200
	 * px down. The header is removed before being added again so it is never attached twice.
	 * setAdapter then runs with the header in place.
	 */
	public void resetPlaceHolderViewTop(int top) {

		mListView = this.getListView();
		if (mListView == null)
			return;
		if (placeHolderView == null) {

			placeHolderView = inflater.inflate(
					R.layout.view_header_placeholder, mListView, false);

		}
		if (placeHolderView.getParent() != null) {
			mListView.removeHeaderView(placeHolderView);

		}
		// Opaque white, so the area behind the header does not show through the placeholder.
		placeHolderView.setBackgroundColor(0xFFFFFFFF);
		placeHolderView.setPadding(0, top, 0, 0);
		try {
			mListView.addHeaderView(placeHolderView);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("resetPlaceHolderViewTop",
					this.getClass().getName() + ":e="
							+ e.getLocalizedMessage());
		}
		this.setAdapter();
		setListViewScroll();
	}

	private void setListViewScroll() {

		if (mListView != null) {
			mListView.setOnScrollListener(new OnScroll());
			// With NEEDS_PROXY, every touch also reports a scroll at position 0 to the holder.
			// Returning false lets the list handle the touch as usual.
			if (MyApplication.NEEDS_PROXY) {

				mListView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mScrollTabHolder != null)
							mScrollTabHolder.onScroll(mListView, 0, 0, 0,
									mPosition);
						return false;
					}

				});
			}
		}
	}

	public class OnScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstVisibleIndex = firstVisibleItem;
			View v = view.getChildAt(0);

			// This is the pixel offset of the first visible child, negative when it is partly
			// scrolled off. An empty list gives 0.
			top = (v == null) ? 0 : v.getTop();
			if (mScrollTabHolder != null)
				mScrollTabHolder.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount, mPosition);
		}

	}

	protected abstract int getFragmentViewResId();

	protected abstract void setAdapter();

	protected abstract ListView getListView();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		EventDispatchManager.instance().unregister(this);
		super.onDestroy();
	}

	public InformationVo getInformationVo() {
		return mInformationVo;
	}

	public String getInformationId() {
		if (mSquareDetailNewActivity != null) {
			return mSquareDetailNewActivity.getInformationId();
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * If a newly selected page has an empty adapter, the holder is asked to reset its scroll
	 * instead. When scrollHeight is 0 and the list is already past row 0, the list is left alone.
	 * Otherwise the saved row and offset are restored; for example, index 3 and top -40 place row
	 * 3 40 px above the list top.
	 */
	@Override
	public void adjustScroll(int scrollHeight, boolean pageSelected) {
		if (mListView == null) {
			return;
		}
		if (pageSelected) {
			ListAdapter mListAdapter = mListView.getAdapter();
			if (mListAdapter != null && mListAdapter.isEmpty()) {
				if (mScrollTabHolder != null)
					mScrollTabHolder.resumScroll();
				return;
			}
		}
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}
		mListView.setSelectionFromTop(firstVisibleIndex, top);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Puts adapter position 1 flush with the top. That scrolls position 0, the placeholder when it
	 * is the only header, out of view.
	 */
	@Override
	public void resumScroll() { // 将标题栏滑动
		if (mListView != null) {
			mListView.setSelectionFromTop(1, 0);
		}
	}

	/**
	 * Resets both this list and the shared holder.
	 */
	public void resumMyScroll() {
		this.resumScroll();
		if (mScrollTabHolder != null) {
			mScrollTabHolder.resumScroll();
		}
	}

	/**
	 * The event is ignored when it is null or its top is not positive, so a zero height never
	 * collapses the placeholder.
	 */
	public void onEventMainThread(EventResetScrollFragmentTop event) {

		if (event != null && event.top > 0) {
			this.resetPlaceHolderViewTop(event.top);
		}

	}

}
