/*
 * Wraps an inflated layout in a focusable PopupWindow that fills the parent's width, wraps its
 * content height and starts with a fully transparent background. The constructor inflates and
 * measures the layout and wires an optional btn_cancel button to dismiss. It also installs a touch
 * listener that dismisses on a release above the pop_layout view. Callers then chain the setters
 * to replace the background or attach click listeners by view ID before showing the popup.
 */
package com.aldelin.linkage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.aldelin.linkage.R;

public class ActionPopup extends PopupWindow {
	private Activity activity;
	private View inflatedView;

	public ActionPopup(Activity activity, int layoutID) {
		super(activity);
		this.activity = activity;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent means the root's own layout attributes are not applied, which is why width
		// and height are set explicitly on the popup below.
		inflatedView = inflater.inflate(layoutID, null);
		// Passing 0 for both specs measures with UNSPECIFIED mode, so the content has a measured
		// size before the popup is first shown.
		inflatedView.measure(0, 0);

		Button cancel = (Button) inflatedView.findViewById(R.id.btn_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setContentView(inflatedView);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		// popup window 点击空白处消失
		inflatedView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is relative to pop_layout's parent, while the touch y is relative to
				// inflatedView, so the comparison holds only when pop_layout is a direct child of
				// inflatedView.
				View layout = inflatedView.findViewById(R.id.pop_layout);
				if (layout != null) {
					int height = layout.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
				}
				// Returning true consumes every touch on the content root, including touches that
				// do not dismiss.
				return true;
			}
		});
	}

	public ActionPopup setBackgroundColorRes(int colorRes) {
		// A resource ID of 0 is ignored and the current background stays in place.
		if (colorRes != 0) {
			setBackgroundDrawable(new ColorDrawable(activity.getResources()
					.getColor(colorRes)));
		}
		return this;
	}

	public ActionPopup setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
		return this;
	}

	public ActionPopup setClickListener(int viewID, View.OnClickListener listener) {
		// A null listener or an ID that is not found is skipped silently, so the chain still
		// returns this.
		if (inflatedView != null && listener != null) {
			View view = inflatedView.findViewById(viewID);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
		return this;
	}

	public View getInflatedView() {
		return inflatedView;
	}
}
