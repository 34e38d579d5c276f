/* Stand-in for Umeng Push's UTrack (not served by any registry): nothing is tracked. Only the
 * members this app calls. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static final UTrack INSTANCE = new UTrack();

	private UTrack() {
	}

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage message) {
	}

	public void trackMsgDismissed(UMessage message) {
	}

	public interface ICallBack {

		void onMessage(boolean success, String message);
	}
}
