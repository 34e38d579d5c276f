package com.aldelin.linkage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.aldelin.linkage.R;

/**
 * A full-width popup anchored at the bottom and inflated from a layout resource. An optional
 * btn_cancel, or a touch above pop_layout, dismisses it. The setters return this, so callers can
 * set the background and bind buttons in one chain.
 */
public class SelectorPopupWindow extends PopupWindow {
	private View mMenuView;
	private Activity context;
	public SelectorPopupWindow(Activity context, int layoutRsId) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layoutRsId, null);

		// Layouts without btn_cancel are allowed, and the lookup then simply skips the listener.
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		if (btn_cancel != null)
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		this.setContentView(mMenuView);
		// The popup fills the screen width but is only as tall as its content.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A transparent default background; a focusable popup needs some background drawable on
		// older platform versions to close on outside touches and the back key.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches above the top of pop_layout count as the dimmed area. For example, with
				// the container top at 600, a release at y=300 dismisses the popup and one at
				// y=700 does not.
				View container = (View) mMenuView.findViewById(R.id.pop_layout);
				if (container != null) {
					int height = container.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
				}
				// Every touch is consumed, including those inside the container.
				return true;
			}
		});
	}

	/**
	 * Takes a color resource id; 0 leaves the current background unchanged.
	 */
	public SelectorPopupWindow setBgColor(int colorRsId) {
		if (colorRsId != 0) {
			ColorDrawable dw = new ColorDrawable(context.getResources()
					.getColor(colorRsId));
			setBackgroundDrawable(dw);
		}
		return this;
	}

	/**
	 * Takes a raw ARGB value instead of a resource id.
	 */
	public SelectorPopupWindow setBgColor2(int color) {
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		return this;
	}

	public SelectorPopupWindow bindClickEvent(int btnRsId, View.OnClickListener itemsOnClick) {
		// A null listener, or an id not found in the layout, is silently ignored, and the chain
		// continues.
		if (mMenuView == null || itemsOnClick == null)
			return this;
		View clickView = mMenuView.findViewById(btnRsId);
		if (clickView != null)
			clickView.setOnClickListener(itemsOnClick);
		return this;
	}

	/**
	 * Exposes the inflated content so callers can find and change other views in it.
	 */
	public View getRootView() {
		return mMenuView;
	}
}
