/*
 * ImageView that keeps the image's aspect ratio: it takes the width it is given and derives the
 * height from the last known image size. That size comes from setImageBitmap or from a drawable's
 * minimum size. Until both dimensions are known, the normal ImageView measuring applies.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

  private int intrinsicWidth = -1;
  private int intrinsicHeight = -1;

  public RatioImageView(Context context) {
    super(context);
  }

  public RatioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageBitmap(Bitmap bm) {
    if (bm != null) {
      intrinsicWidth = bm.getWidth();
      intrinsicHeight = bm.getHeight();
      super.setImageBitmap(bm);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (intrinsicHeight != -1 && intrinsicWidth != -1) {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      // For example, a 400×200 bitmap in a 1080-pixel-wide slot measures 1080×540.
      int height = (int) (width * ((float) intrinsicHeight / (float) intrinsicWidth));
      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setImageDrawable(Drawable drawable) {
    if (drawable != null) {
      // A zero minimum size keeps the earlier value for that dimension.
      if (drawable.getMinimumWidth() != 0) {
        intrinsicWidth = drawable.getMinimumWidth();
      }
      if (drawable.getMinimumHeight() != 0) {
        intrinsicHeight = drawable.getMinimumHeight();
      }
      super.setImageDrawable(drawable);
    }
  }

  public void setImageResource(int resId) {
    super.setImageResource(resId);
  }

}
