/*
 * Picks a disk cache folder and tests external storage. getDiskCachePath puts a named subfolder
 * under the external cache directory when isExternalStorageMounted reports a mounted, writable
 * card, and under the app's internal cache otherwise. getExternalCacheDir finds or creates that
 * external folder. checkSdCardAvailable adds a free-space test: getAvailableStore sizes the card
 * through StatFs, and the result is compared with a fixed threshold.
 */
package com.aldelin.mobilelibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Utility for locating cache folders and checking external storage.
 */
@SuppressLint("SimpleDateFormat")
public class StorageUtils {
    /**
     * 15 MiB: 1024 * 1024 * 15 = 15,728,640 bytes, and the free space must be strictly above this.
     */
    private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 15;

    /**
     * The returned File is only a path: neither branch creates the uniqueName subfolder, though
     * the external branch may create its parent cache folder.
     */
    public static File getDiskCachePath(String uniqueName, Context context) {
        String cachePath;
        if (isExternalStorageMounted()) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite();
    }

    @SuppressLint("NewApi")
    public static File getExternalCacheDir(Context context) {
        File dataDir;
        // Uses the platform's per-app external cache when the API level offers it and it is
        // non-null; otherwise builds a path of the same shape under the storage root by hand.
        if (Build.VERSION.SDK_INT >= 8 && context != null && context.getExternalCacheDir() != null) {
            // Android 2.2 API 8
            dataDir = context.getExternalCacheDir();
        } else {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            dataDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            // The result of mkdirs is not checked, so the path is returned whether or not the
            // folder could be created.
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
        }
        return dataDir;
    }

    /**
     * Checks whether the sdcard is mounted, writable and has more free space than the threshold.
     *
     * @return true if the sdcard can be used, false otherwise
     */
    public static boolean checkSdCardAvailable() {
        String state = Environment.getExternalStorageState();

        File sdCardDir = null;
        long sdCardSize = 0;
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            sdCardDir = Environment.getExternalStorageDirectory(); // sdcard
            boolean can = sdCardDir.canWrite();
            if (can) {
                sdCardSize = getAvailableStore(sdCardDir.toString());
                if (sdCardSize > LOW_STORAGE_THRESHOLD) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long getAvailableStore(String filePath) {
        // getting FileStatus for the given File Path
        StatFs statFs = new StatFs(filePath);
        // getting block size
        long blocSize = statFs.getBlockSize();
        // total block count
        long availaBlock = statFs.getBlockCount();
        // 可用Block数
        availaBlock = statFs.getAvailableBlocks();
        // Free bytes on that file system, as available blocks times block size: for example 10,000
        // blocks of 4,096 bytes give 40,960,000 bytes, which passes the 15 MiB check.
        return availaBlock * blocSize;
    }
}
