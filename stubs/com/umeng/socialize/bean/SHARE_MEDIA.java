/* Stand-in for Umeng Share's SHARE_MEDIA (not served by any registry): the platforms this app
 * names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN,
	WEIXIN_CIRCLE,
	QQ,
	QZONE,
	SINA
}
