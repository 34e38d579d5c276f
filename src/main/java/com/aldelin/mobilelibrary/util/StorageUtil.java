package com.aldelin.mobilelibrary.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SimpleDateFormat")
public class StorageUtil {

	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes; external storage counts as usable only when free space
	 * is strictly greater than this.
	 */
	private static final long MIN_FREE_SPACE = 15 * 1024 * 1024;
	/**
	 * Return codes of saveBitmapToGallery: zero means success, negative values mean failure, and a
	 * positive value means the target file already existed.
	 */
	public static int STATUS_EXISTS = 0x00000001;
	public static int STATUS_IO_ERROR = -0x00000001;
	public static int STATUS_ERROR = -0x00000002;
	public static int STATUS_SUCCESS = 0x00000000;

	/**
	 * 获取缓存文件
	 */
	public static File getCacheFile(String filename, Context context) {
		String cachePath;
		// Uses the internal cache whenever external storage is not mounted or its root is not
		// writable.
		if (isExternalStorageMounted()) {
			cachePath = getExternalCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + filename);

	}

	/**
	 * 获取存储目录：{@link StorageUtils#getDiskCachePath(String, Context)} 所指的目录，不存在时创建
	 */
	public static File getStorageDir(String uniqueName, Context context) {
		File dir = StorageUtils.getDiskCachePath(uniqueName, context);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * 同 {@link #getStorageDir(String, Context)}
	 */
	public static File getDiskDir(String uniqueName, Context context) {
		return getStorageDir(uniqueName, context);
	}

	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Gets the application's cache directory on external storage. When the
	 * system provides none, the directory /Android/data/&lt;package&gt;/cache/
	 * under the external storage root is used and created if missing.
	 * 
	 * @return The external cache directory.
	 */
	@SuppressLint("NewApi")
	public static File getExternalCacheDir(Context context) {
		if (Build.VERSION.SDK_INT >= 8 && context != null
				&& context.getExternalCacheDir() != null) {
			return context.getExternalCacheDir();
		} else {
			// Construct the external cache dir ourselves
			final String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			File cache = new File(Environment.getExternalStorageDirectory().getPath()
					+ cacheDir);
			if (!cache.exists())
				cache.mkdirs();
			return cache;
		}
	}

	/**
	 * Checks whether the external storage is mounted, writable and has more
	 * than 15 MB of free space.
	 * 
	 * @return True if the external storage can be used for saving files.
	 */
	public static boolean isExternalStorageUsable() {
		String state = Environment.getExternalStorageState();
		File path = Environment.getExternalStorageDirectory();
		if (Environment.MEDIA_MOUNTED.equals(state) && path.canWrite()
				&& getAvailableBytes(path.toString()) > StorageUtil.MIN_FREE_SPACE) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableBytes(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// availableBlocks = block counts unused.
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so large volumes do not overflow. For example, 4096-byte blocks ×
		// 5,000 available blocks = 20,480,000 bytes, which passes the 15 MB check.
		return availableBlocks * blockSize;
	}

	/**
	 * Saves the bitmap into the given directory (Download by default) and
	 * registers it with the media store.
	 * 
	 * @return one of the STATUS_ values
	 */
	public static int saveBitmapToGallery(ContentResolver resolver,
			String saveDirPath, String filename, Bitmap bitmap) {
		if (bitmap == null) {
			return STATUS_ERROR;			
		}
		if (saveDirPath == null) {
			saveDirPath = Environment.getExternalStoragePublicDirectory(
					"/Download").getAbsolutePath();
		}
		// Every ".png" occurrence is removed so the extension appended below is not doubled;
		// "a.png" is saved as "a.png".
		filename = filename.replace(".png", "");
		// The tail is cut only when "//" appears after index 0, and the kept tail still starts
		// with "//".
		if (filename.lastIndexOf("//") > 0) {
			filename = filename.substring(filename.lastIndexOf("//"), filename.length());
		}
		String saveTo = saveDirPath + "/" + filename + ".png";

		BufferedOutputStream bos = null;
		File file;
		try {
			File dir = new File(saveDirPath);
			if (!dir.exists()){
				dir.mkdirs();
			}
			
			file = new File(saveTo);
			// An existing file is never overwritten, and no stream is opened in that case.
			if (file.exists()) {
				return STATUS_EXISTS;
			}

			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Pictures whose longer side exceeds 1280 px are passed quality 80, the rest 100;
			// 1920×1080 gets 80. PNG is lossless, so the encoder ignores this value.
			if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 1280) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return STATUS_IO_ERROR;			
		} finally {
			// Closing in finally releases the stream on both success and IOException; a failed
			// close is only logged.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		ContentValues values = new ContentValues(8);
		values.put(Images.ImageColumns.TITLE, filename);
		values.put(Images.ImageColumns.DISPLAY_NAME, filename + ".png");
		values.put(Images.ImageColumns.MIME_TYPE, "image/png");
		values.put(Images.ImageColumns.ORIENTATION, 0);
		values.put(Images.ImageColumns.DATA, saveTo);
		values.put(Images.ImageColumns.SIZE, file.length());
		values.put(Images.ImageColumns.WIDTH, bitmap.getWidth());
		values.put(Images.ImageColumns.HEIGHT, bitmap.getHeight());

		Uri uri = null;
		try {
			uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable th) {
			// If the media store insert throws, the written file is deleted; uri stays null, so
			// STATUS_ERROR is returned.
			file.delete();
		}
		if (null == uri) {
			return STATUS_ERROR;			
		}
		return STATUS_SUCCESS;		
	}

}
