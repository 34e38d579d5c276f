/*
 * Application-wide constants: names derived from the package name, the tq_storage folder layout on
 * external storage that FileUtils uses for captures and caches, database names and versions,
 * separators, and flags read from boolean resources. Most values are computed during interface
 * initialization from App and Environment, so they reflect the state at that moment.
 */
package com.aldelin.mobile.library.util;

import android.os.Build;

import android.os.Environment;

import com.aldelin.linkage.App;
import com.aldelin.mobile.library.R;

import java.io.File;

public interface GlobalConstant
{

	/**
	 * These values are computed when the interface is first loaded, so App must already have an
	 * instance by then.
	 */
	public static final String PKG_NAME = App.getInstance().getPackageName();

	public static final String	PREFERENCE_NAME = PKG_NAME + "_preferences";
	//数据库名字
	public static final String DB_NAME = PKG_NAME.replace(".", "_");
	public static final String ALDELIN_DATABASE_NAME="aldelinDB";
	public static final int ALDELIN_DATABASE_VERSION=1;
	/**
	 * Interface fields are implicitly public static final, so this is a constant even without the
	 * final modifier.
	 */
	public static int DB_VERSION = 1;
	//tq_storage 文件目录
	public static final String ROOT_PROJECT = "tq_storage";
	/**
	 * Ends with a separator so the cache and attachment subpaths below append directly, e.g.
	 * '<storage root>/tq_storage/cache/image/'.
	 */
	public static final  String ROOT_STORAGE_PATH= Environment.getExternalStorageDirectory().getPath() + File.separator + ROOT_PROJECT+ File.separator;
	public static final  String IMAGE_CACHE_PATH = ROOT_STORAGE_PATH + "cache/image/";
	public static final  String  RECORDING_CACHE_PATH= ROOT_STORAGE_PATH + "cache/recording/";
	public static final  String  IMAGE_PATH= ROOT_STORAGE_PATH + "attachments/images/";
	public static final  String  RECORDING_PATH= ROOT_STORAGE_PATH + "attachments/recordings/";
	public static final  String BAIDU_OFF_LINE_MAP_PATH = Environment.getExternalStorageDirectory().getPath()+"/BaiduMapSDK/vmp/h";
	public final static String LOCATION_SHARED="locationShared";
	public final static String	APK_NAME = DB_NAME + ".apk";
	public static final String	BAIDUAPPKEY = "YOUR_BAIDU_APP_KEY";
	/**
	 * Budget in megabytes used by FileUtils.getResizeBitmap(String).
	 */
	public static final int MAXIMUM_BITMAP_SIZE = 5;
	public static final String PICTURE_NAME = "tq_picture.png";
	public static final String DICTIONARY_DATA_TABLE_NAME="dictionaryDatabase";
	public static final String ORG_DATA_TABLE_NAME="orgDatabase";
	public static final String SEMICOLON = ";";
	public static final String SEPARATOR = ",";

	public static final boolean enable_image_compress = App.getInstance().getResources().getBoolean(R.bool.enable_image_compress);

	/*
	 * 配置文件相关
	 */
	public static final String CONFIG_ROOT_PATH = PKG_NAME.replace(".", "/") + "/support/";

	/*
	 * 配置文件相关
	 */
	public static final boolean use_json_params = App.getInstance().getResources().getBoolean(R.bool.use_json_params);
    public static final boolean checkjson_in_body = App.getInstance().getResources().getBoolean(R.bool.checkjson_in_body);

	/**
	 * SDK level of the device running the app, not the build target.
	 */
	public static final int VERSION = Build.VERSION.SDK_INT;
}
