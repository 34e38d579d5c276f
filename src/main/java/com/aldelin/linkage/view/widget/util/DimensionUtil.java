/*
 * Converts between dp and pixels and reports the screen size, all from the display metrics of the
 * application instance's resources.
 */
package com.aldelin.linkage.view.widget.util;

import android.util.TypedValue;

import com.aldelin.linkage.App;

public class DimensionUtil {

  public static int dp2px(int n) {
    // applyDimension multiplies by density and the cast truncates, so at density 1.5, 15dp gives
    // 22.5, which is returned as 22.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n,
        App.getInstance()
            .getResources()
            .getDisplayMetrics());
  }

  /**
   * Divides by the display density, so at density 1.5, 30px gives 20.
   */
  public static float px2dp(float px) {
    return px / App.getInstance()
        .getResources()
        .getDisplayMetrics().density;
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
   * Returns a new two-element array, with width first and height second.
   */
  public static int[] getScreenWidthAndHeight() {
    int[] wh = { getScreenWidth(), getScreenHeight() };
    return wh;
  }
}
