/* Stand-in for Umeng Share's UMShareListener (not served by any registry). The app implements it
 * both with and without onStart (two generations of the SDK), so onStart has a default body. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

	default void onStart(SHARE_MEDIA platform) {
	}

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
