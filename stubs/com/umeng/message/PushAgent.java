/* Stand-in for Umeng Push's PushAgent (not served by any registry): nothing is registered with or
 * sent to a push server; calls that take a callback report success. Only the members this app
 * calls. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}

	public void enable(IUmengCallback callback) {
		// Calls back before returning, unlike Umeng.
		callback.onSuccess();
	}

	public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
		callback.onMessage(true, "");
	}

	public void deleteAlias(String alias, String type) {
	}
}
