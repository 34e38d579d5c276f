/*
 * Deletes cache files older than seven days, at most once per seven-day window. doInBackground
 * compares the stored last-clear time with now and, when more than 7 whole days have passed, walks
 * the cache tree with clearFileCache and stores the new time. clearFileCache reads the nowDate
 * field, which doInBackground sets first.
 */
package com.aldelin.mobile.library.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.mobile.library.util.GlobalConstant;
import com.aldelin.mobile.library.util.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>类名称</b>： ClearLocalCacheTask<br/>
 * <b>类描述</b>：清理7天前缓存类<br/>
 */
public class ClearLocalCacheTask extends AsyncTask<String, String, Boolean> {
	public static final String PreTag_clearCacheTime = "PreTag_clearCacheTime";

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			SharedPreferences share = PreferenceManager
					.getDefaultSharedPreferences(App
							.getInstance());
			String preClearTime = share.getString(PreTag_clearCacheTime, null);

			// With no stored time, 365 forces a clear on the first run.
			Long days = 365L;
			nowDate = new Date();
			if (!TextUtils.isEmpty(preClearTime)) {

				SimpleDateFormat df = TimeUtils.getSimpleDateFormat();
				Date preClearDate = df.parse(preClearTime);

				// Division truncates to whole days: 8 days 23 hours gives 8 and clears, while 7
				// days 23 hours gives 7 and does not.
				days = (nowDate.getTime() - preClearDate.getTime()) / 86400000L;
			}

			if (days > 7) {
				String filePath = GlobalConstant.ROOT_STORAGE_PATH + "cache";
				clearFileCache(filePath);

				SharedPreferences.Editor editor = share.edit();
				editor.putString(PreTag_clearCacheTime,
						TimeUtils.getSimpleDate(nowDate));
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	Date nowDate;

	private void clearFileCache(String filePath) throws Exception {
		File file = new File(filePath);
		if (!file.exists())
			return;
		// Only regular files are deleted; directories are walked but kept, and a failure in one
		// child does not stop the walk.
		if (file.isFile()) {
			Date date = new Date(file.lastModified());
			if ((nowDate.getTime() - date.getTime()) / 86400000L > 7) {
				file.delete();
			}
		} else if (file.isDirectory()) {
			String[] fileNames = file.list();
			if (fileNames != null) {
				for (String FileName : fileNames) {
					try {
						clearFileCache(new File(file, FileName).getPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
