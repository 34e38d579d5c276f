/* Stand-in for OpenUDID (org.openudid, not served by any registry): a small working replacement with
 * only the members this app calls. The id is random, made once per install and kept in
 * SharedPreferences. */
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	/**
	 * Unlike OpenUDID, which gives null before sync(Context), this never returns null.
	 */
	public static synchronized String getOpenUDID() {
		SharedPreferences prefs = currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_KEY, id).apply();
		}
		return id;
	}

	// Callers pass no Context, so the application is taken from the process's ActivityThread.
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
