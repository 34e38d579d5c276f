/* Stand-in for Umeng Share's UMWeb (not served by any registry). Nothing is shared, so the values
 * are not kept. */
package com.umeng.socialize.media;

public class UMWeb {

	public UMWeb(String url) {
	}

	public void setTitle(String title) {
	}

	public void setThumb(UMImage thumb) {
	}

	public void setDescription(String description) {
	}
}
