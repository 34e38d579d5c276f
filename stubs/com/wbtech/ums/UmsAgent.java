/* Stand-in for the Cobub Razor UMS agent (com.wbtech.ums, not served by any registry): nothing is
 * recorded or sent. Only the members this app calls; the crash listener's type is the app's own
 * missing class, so any object is taken. */
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

	public static void setDebugEnabled(boolean enabled) {
	}

	public static void setCrashHandlerListener(Object listener) {
	}

	public static void init(Context context, String url) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
