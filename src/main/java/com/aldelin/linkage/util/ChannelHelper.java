/*
 * Reads a distribution channel name from the installed APK and caches it for the process.
 * getChannel looks for a zip entry under META-INF whose name starts with the channel key and takes
 * the text after the first underscore as the channel. It stores the result in a static field so
 * later calls skip the scan. Separate helpers store the channel with the app's versionCode in
 * default shared preferences, and load it back only while that versionCode still matches.
 */
package com.aldelin.linkage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper {

    private static final String CHANNEL_KEY = "cztchannel";
    private static final String CHANNEL_VERSION_KEY = "cztchannel_version";
    /**
     * Shared by all callers; it stays empty until a scan finds a channel, so a scan that finds
     * nothing is repeated on the next call.
     */
    private static String cachedChannel;

    public static String getChannel(Context context) {
        return getChannel(context, "");
    }

    /**
     * Returns defaultChannel whenever neither the cache nor the APK yields a channel.
     */
    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            defaultChannel = cachedChannel;
        } else {
            cachedChannel = readChannelFromApk(context, CHANNEL_KEY);
            if (!TextUtils.isEmpty(cachedChannel)) {
                defaultChannel = cachedChannel;
            }
        }
        return defaultChannel;
    }

    /**
     * 从apk中获取渠道信息
     */
    private static String readChannelFromApk(Context context, String channelKey) {
        String ret = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String key = "META-INF/" + channelKey;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            // Stops at the first matching entry; ret is reset for each non-matching entry so it
            // stays empty when none match.
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                ret = entry.getName();
                if (ret.startsWith(key)) {
                    break;
                }

                ret = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: the entry "META-INF/cztchannel_store_a" splits on "_", split[0] is
        // "META-INF/cztchannel", and the substring after it plus one is "store_a". A name without
        // an underscore yields "".
        String[] split = ret.split("_");
        if (split == null || split.length < 2) {
            return "";
        }
        ret = ret.substring(split[0].length() + 1);
        return ret;
    }

    /**
     * 保存渠道号以及版本号
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(CHANNEL_KEY, channel);
        editor.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        editor.apply();
    }

    /**
     * 获取本地已缓存的渠道号
     * 只有已缓存的渠道号的版本号和当前版本号一致时，才会返回渠道号。
     * 否则会返回空字符串
     */
    private static String loadSavedChannel(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        String channel;
        // -1 marks an unknown current or saved versionCode; both give "" rather than a channel
        // that may belong to another build.
        if (versionCode == -1) {
            channel = "";
        } else {
            int savedVersion = pre.getInt(CHANNEL_VERSION_KEY, -1);
            if (savedVersion == -1) {
                channel = "";
            } else {
                if (versionCode != savedVersion) {
                    channel = "";
                } else {
                    channel = pre.getString(CHANNEL_KEY, "");
                }
            }
        }
        return channel;
    }

    /**
     * 获取versionCode
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
