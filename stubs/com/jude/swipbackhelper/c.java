/* Stand-in for SwipeBackHelper's obfuscated class c (com.jude.swipbackhelper, not served by any
 * registry): the one member this app calls. */
package com.jude.swipbackhelper;

import android.app.Activity;

public class c {

	/** Same as {@link SwipeBackHelper#getCurrentPage(Activity)}. */
	public static SwipeBackPage a(Activity activity) {
		return SwipeBackHelper.getCurrentPage(activity);
	}
}
