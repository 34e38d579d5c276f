/*
 * ImageView that remembers the size of its current image and, when that size is known, measures
 * itself to the full offered width with a height that keeps the image's aspect ratio.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AutoFitHeightImageView extends ImageView {
	/**
	 * -1 means the size is unknown, and onMeasure then falls back to normal ImageView measuring.
	 */
	private int bitmapWidth = -1, bitmapHeight = -1;

	public AutoFitHeightImageView(Context context) {
		super(context);
	}

	public AutoFitHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
			super.setImageBitmap(bm);
		} else {
			bitmapWidth = -1;
			bitmapHeight = -1;
			super.setImageBitmap(null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bitmapHeight != -1 && bitmapWidth != -1) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Example: a 400 by 300 image at width 800 gets height 800 * 0.75 = 600. The width is
			// taken from the spec whatever its mode.
			int height = (int) (width * ((float) bitmapHeight / (float) bitmapWidth));
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setImageDrawable(Drawable drawable) {
		if (drawable != null) {
			// A minimum size of zero leaves the old value in place, which may come from a previous
			// image.
			if (drawable.getMinimumWidth() != 0) {
				bitmapWidth = drawable.getMinimumWidth();
			}

			if (drawable.getMinimumHeight() != 0) {
				bitmapHeight = drawable.getMinimumHeight();
			}
			super.setImageDrawable(drawable);
		} else {
			bitmapWidth = -1;
			bitmapHeight = -1;
			super.setImageDrawable(null);
		}
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
}
