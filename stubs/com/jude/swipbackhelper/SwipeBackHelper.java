/* Stand-in for SwipeBackHelper (com.jude.swipbackhelper, not served by any registry): a small working
 * replacement with only the members this app calls. */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackHelper {

	/**
	 * Returns the activity's swipe-back page. The first call puts the page between the window's
	 * decor view and its content, which turns swiping from the left edge on.
	 */
	public static SwipeBackPage getCurrentPage(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof SwipeBackPage) {
				return (SwipeBackPage) decor.getChildAt(i);
			}
		}
		// The library needs onCreate first; this stub makes the page itself.
		SwipeBackPage page = new SwipeBackPage(activity);
		View content = decor.getChildAt(0);
		decor.removeView(content);
		page.addView(content);
		decor.addView(page, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}
}
