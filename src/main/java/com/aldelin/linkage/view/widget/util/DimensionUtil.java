package com.aldelin.linkage.view.widget.util;

import android.util.TypedValue;

import com.aldelin.linkage.App;

public class DimensionUtil {

  public static int dp2px(int n) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n,
        App.getInstance()
            .getResources()
            .getDisplayMetrics());
  }

  /**
   * Divides by the rounded pixel size of 1dp, so at density 1.5 (1dp rounds down to 1px) 30px
   * gives 30 rather than 20.
   */
  public static float px2dp(float px) {
    return px / dp2px(1);
  }

  public static int getScreenWidth() {
    return App.getInstance()
        .getResources()
        .getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return App.getInstance()
        .getResources()
        .getDisplayMetrics().heightPixels;
  }

  /**
   * Returns width first, then height, in pixels.
   */
  public static int[] getScreenWidthAndHeight() {
    int[] wh = { getScreenWidth(), getScreenHeight() };
    return wh;
  }
}
