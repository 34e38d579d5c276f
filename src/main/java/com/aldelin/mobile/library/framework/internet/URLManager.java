/*
 * Builds request URLs. A named action is looked up in a properties resource that is loaded on
 * first use, and a resource-id action is read from string resources. A relative path is turned
 * into an absolute http URL using the host and port setting for the main, upgrade or
 * plugin-upgrade server.
 */
package com.aldelin.mobile.library.framework.internet;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.GlobalHttpSetting;
import com.aldelin.mobile.library.util.Utils;

import java.io.IOException;
import java.util.Properties;

/**
 * URL Manager<br>
 */
public final class URLManager {
	private final static String URL_FORMAT = "http://%s:%s%s";
	private static final String httpPre = "http://%s:%s/";
	/**
	 * Filled by the first getAction(String) call and shared by every later lookup.
	 */
	private static Properties properties = new Properties();

	/**
	 * get the url of method
	 * 
	 * @param name
	 */
	public final static String getAction(final String name) {
		try {
			// The load is retried while the properties stay empty. An unknown name makes get
			// return null, so toString throws NullPointerException.
			if (properties.isEmpty()) {
				properties.load(GlobalApplication.getInstance()
						.getApplicationContext().getResources()
						.openRawResource(R.raw.actions));
			}
		} catch (IOException e) {
			Debug.Log(e);
		}
		return properties.get(name).toString();
	}

	/**
	 * get the url of method with resource
	 * 
	 * @param resId
	 */
	public final static String getAction(final int resId) {
		return Utils.getString(resId);
	}

	public static String getRealUrl(String path) {
		String realUrl = null;
		// An invalid path yields null.
		if (!Utils.validateString(path)) {
			realUrl = null;
		} else if (path.startsWith("http")) {
			realUrl = path;
		} else {
			path = path.replace("\\", "/");
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			realUrl = String.format(URL_FORMAT, GlobalHttpSetting
					.getRemoteHost(), GlobalHttpSetting.getRemoteHostPort(),
					path);
		}
		return realUrl;
	}

	public static String getUpgradeRealUrl(String path) {
		String realUrl = null;
		if (!Utils.validateString(path)) {
			realUrl = null;
		} else if (path.startsWith("http")) {
			realUrl = path;
		} else {
			path = path.replace("\\", "/");
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			realUrl = String.format(URL_FORMAT, GlobalHttpSetting
					.getRemoteUpgradeHost(), GlobalHttpSetting
					.getRemoteUpgradeHostPort(), path);
		}
		return realUrl;
	}

	public static String getUpgradePluginRealUrl(String path) {
		String realUrl = null;
		if (!Utils.validateString(path)) {
			realUrl = null;
		} else if (path.startsWith("http")) {
			realUrl = path;
		} else {
			path = path.replace("\\", "/");
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			realUrl = String.format(URL_FORMAT, GlobalHttpSetting
					.getRemotePluginUpgradeHost(), GlobalHttpSetting
					.getRemotePluginUpgradeHostPort(), path);
		}
		return realUrl;
	}

	public static String getHttpPre() {
		// The result ends with a slash, unlike the URLs built from URL_FORMAT.
		return String.format(httpPre, GlobalHttpSetting.getRemoteHost(),
				GlobalHttpSetting.getRemoteHostPort());
	}

}
