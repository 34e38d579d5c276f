package com.aldelin.linkage.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

    /**
     * dp to px, rounded: 10dp at density 3 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up only for positive values. For example, -10dp
        // at density 3 gives -29.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 同 {@link #dip2px(Context, float)}
     */
    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * 同 {@link #dip2px(Context, float)}
     */
    public static int dpToPx(Context context, int dpValue) {
        // The int dp value is widened to float, so results match dip2px exactly.
        return dip2px(context, dpValue);
    }

    /**
     * Screen size in px: x is the width, y the height (without the navigation bar).
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Height of the system status bar in px, or 0 when the system does not name one.
     */
    public static int getStatusBarHeight(Activity activity) {
        // The dimension is looked up by name in the "android" package. An id of 0 means the system
        // has none.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
