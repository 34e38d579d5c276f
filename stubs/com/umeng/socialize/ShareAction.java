/* Stand-in for Umeng Share's ShareAction (not served by any registry): no platform client is
 * present, so share() sends nothing and reports the share as cancelled. Carries the builder calls
 * of both SDK generations the app uses; the content is not kept. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction withSubject(String subject) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public void share() {
		if (callback != null) {
			// Both run inside share(); Umeng reports once the platform app returns.
			callback.onStart(platform);
			callback.onCancel(platform);
		}
	}
}
