/*
 * Sets up app-wide state when the process starts: onCreate installs crash handling, picks a
 * writable storage root, creates cache directories and reads the IMSI in every process. Only in
 * the main process does it then start analytics, the activity map, the request manager, the image
 * loader and the wait dialog. publicInit runs before init, so the image cache path is built from
 * the storage root that was just resolved. The static instance and static fields are shared by all
 * callers. finishProcess finishes the tracked activities, and the thread pool is created on demand
 * and shut down on low memory.
 */
package com.aldelin.mobile.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.WaitDialogManager;
import com.aldelin.mobile.library.image.ImageLoaderConfig;
import com.aldelin.mobile.library.log.CrashHandler;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.log.GlobalCrashHandlerListener;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.FileUtils;
import com.aldelin.mobile.library.util.GlobalConstant;
import com.aldelin.mobile.library.util.SDCardUtil;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.MobileActivity;
import com.wbtech.ums.UmsAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用程序Application类 全局应用设置和加载都放在这个类里面
 * 
 */
public class GlobalApplication extends Application {
	public static final String TAG = "VolleyPatterns";

	/**
	 * Set only through the static setters, which also copy the class name into Utils.
	 */
	private static Class<?> cLoginClass = null;
	private static Class<?> homeClass = null;

	public static String FromHomeIntent = "FromHomeIntent";// Home页面Intent标识
	public static String SourcePackageName = "com.aldelin.ecommunity.items.";

	/**
	 * Created only in the main process, so it stays null elsewhere; finishProcess checks for that.
	 */
	private ConcurrentHashMap<String, Activity> mActivitiesStack = null;

	private ExecutorService executorService;

	private String mCurrentActivityName = null;

	/**
	 * Boxed so that null means the process check has not yet produced a cacheable answer.
	 */
	private Boolean _isMainProcess;
	private boolean mIsDebugMode = false;

	public static int STATUS_BAR_HEIGHT = 0;// 状态栏高度
	public static int SCREEN_HEIGHT = 0;// 屏幕高
	public static int SCREEN_WIDTH = 0;// 屏幕宽
	public static Activity currentActivity = null;
	public static boolean refreshRemind = false;

	public static boolean LOOPER_PREPARE = false;

	public static int[] windowSize = new int[2];
	private String imsi = "";

	private GlobalCrashHandlerListener mGlobalCrashHandlerListener;
	/**
	 * Evaluated at class load; publicInit may replace it with another path.
	 */
	public static String ExternalFilesDirROOT = Environment
			.getExternalStorageDirectory().getPath();

	public static GlobalApplication instance;

	/** APP是否在运行中的状态 */
	private static boolean IS_APP_RUNNING = false;

	public void initCrashHandler() {
		CrashHandler.getInstance().init(this);
		mGlobalCrashHandlerListener = new GlobalCrashHandlerListener();
		
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Assigned here, before onCreate, so code that runs during early startup can already reach
		// getInstance.
		instance = this;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		// Must run before the analytics setup below, because it creates the listener passed to
		// UmsAgent.
		initCrashHandler();
		publicInit();
		if (isMainProcess()) {
			// Analytics starts only when the razor_open resource is exactly "true" and razor_url
			// is non-empty.
			boolean isRazorOpen = "true".equals(Utils
					.getString(R.string.razor_open));
			if (isRazorOpen) {
				String appkey = getResources().getString(R.string.razor_url);
				if (!StringUtils.isEmpty(appkey)) {
					UmsAgent.setDebugEnabled(Debug.debug);
					UmsAgent.setCrashHandlerListener(mGlobalCrashHandlerListener);
					UmsAgent.init(this, appkey);
					UmsAgent.updateOnlineConfig(this);
				}
			}
			
			Utils.initEntryClass(this);
			mActivitiesStack = new ConcurrentHashMap<String, Activity>();
			RequestManager.init(this);
			// Runs after publicInit, so ExternalFilesDirROOT is already final when the image cache
			// path is built.
			init();
			
		}
		
	}

	private void init() {
		initWorkMode();

		// With a root of "/sdcard" the cache directory becomes "/sdcard/aldelin/cache/images/".
		String BASE_IMAGE_CACHE = new StringBuilder(String.valueOf(ExternalFilesDirROOT))
				.append("/aldelin/cache/images/").toString();
		ImageLoaderConfig.initImageLoader(this, BASE_IMAGE_CACHE);
		WaitDialogManager.getInstance().init();
	}

	private void publicInit() {
		// Fallback order: the mounted external storage root, then the app's own downloads
		// directory, then mount points reported by SDCardUtil.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			ExternalFilesDirROOT = Environment.getExternalStorageDirectory()
					.getPath();
		}else{
			if(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null){
				ExternalFilesDirROOT=getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
			}else{
				HashMap<String, SDCardUtil.SDCardInfo> sdCardInfo = null;
				// Above API 14 the SDCardUtil lookup uses this Context; older versions use the
				// other variant.
				if(Utils.getSDKVersionNumber() > 14) {
					sdCardInfo = SDCardUtil.getSDCardInfo(this);
				}else{
					sdCardInfo = SDCardUtil.getSDCardInfoBelow14();
				}
				SDCardUtil.SDCardInfo info;
				if(sdCardInfo .containsKey(SDCardUtil.SDCARD_EXTERNAL)){
					info = sdCardInfo.get(SDCardUtil.SDCARD_EXTERNAL);
					// An external entry without a mount point falls back to the internal one.
					if(info==null || TextUtils.isEmpty(info.getMountPoint())){
						info = sdCardInfo.get(SDCardUtil.SDCARD_INTERNAL);
					}
				}else{
					info = sdCardInfo.get(SDCardUtil.SDCARD_INTERNAL);
				}
				if(info!=null){
					ExternalFilesDirROOT = info.getMountPoint();
				}
                // With no usable root, startup shows a tip and then aborts by throwing.
                if(TextUtils.isEmpty(ExternalFilesDirROOT)){
                	ActivityUtils.showTip("找不到可以存放缓存文件的存储空间",true);
                	throw new RuntimeException("找不到可以存放缓存文件的存储空间");
                }
			}
		}
		initDirs();
		try {
			// getSubscriberId can return null, for example with no SIM, so getIMSI may return null
			// despite the empty default.
			imsi = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			// Phone-state access is not available; the IMSI stays empty.
			imsi = "";
		}
	}

	public String getIMSI() {
		return imsi;
	}
	
	private void initWorkMode() {
		// Debug mode follows the manifest's debuggable flag; setDebugMode can override it later.
		if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			mIsDebugMode = true;
		} else {
			mIsDebugMode = false;
		}
	}

	public static GlobalApplication getInstance() {
		return instance;
	}

	public ConcurrentHashMap<String, Activity> getActivityStack() {
		return mActivitiesStack;
	}

	/**
	 * Entries are finished but not removed from the map.
	 */
	public void finishProcess() {
		if (null != mActivitiesStack){
				Iterator<Map.Entry<String, Activity>> iter = mActivitiesStack
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Activity> entry = (Map.Entry<String, Activity>) iter
						.next();
				if (null == entry) {
					continue;
				}
				Activity activity = entry.getValue();
				// For MobileActivity, exit confirmation and its timer task are turned off before
				// finishing.
				if (null != activity && activity instanceof MobileActivity) {
					((MobileActivity) activity).ignoreConfirmOnExit();
					((MobileActivity) activity).notScheduleTimerTask();
				}
				if (null != activity) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		// Shutting the pool frees threads; the next getExecutorService call builds a new one.
		closeApp();
		super.onLowMemory();
	}

	public void onAppMemoryLow() {
	}

	public void closeApp() {
		closeExecutorService();
	}

	private void closeExecutorService() {
		if (null != executorService && !executorService.isShutdown()) {
			// shutdown lets already submitted tasks complete; clearing the field makes the getter
			// create a fresh pool.
			executorService.shutdown();
			executorService = null;
		}
	}

	/**
	 * 获取线程池，未创建或已关闭时重新创建
	 */
	public ExecutorService getExecutorService() {
		if (null == executorService || executorService.isShutdown()) {
			// A cached pool creates threads as tasks arrive and reuses idle ones.
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}

	/**
	 * 当前正在显示的页面类名
	 * 
	 * @param activityName
	 */
	public void setActivityName(String activityName) {
		mCurrentActivityName = activityName;
	}

	public String getActivityName() {
		return mCurrentActivityName;
	}

	public static boolean getIsAppRunning() {
		return IS_APP_RUNNING;
	}

	public static void setIsAppRunning(boolean IS_APP_RUNNING) {
		GlobalApplication.IS_APP_RUNNING = IS_APP_RUNNING;
	}

	public void setDebugMode(boolean debug) {
		mIsDebugMode = debug;
	}

	public boolean isDebugMode() {
		return mIsDebugMode;
	}

	public void initDirs() {
		FileUtils.makeDirs(GlobalConstant.RECORDING_CACHE_PATH);
		FileUtils.makeDirs(GlobalConstant.RECORDING_PATH);
		FileUtils.makeDirs(GlobalConstant.IMAGE_CACHE_PATH);
		FileUtils.makeDirs(GlobalConstant.IMAGE_PATH);
	}

	/**
	 * 判断当前进程是否为主进程 如果没有获取到相关信息，就认为是主进程
	 */
	public boolean isMainProcess() {
		// A cached answer skips the system query on later calls.
		if (null != _isMainProcess) {
			return _isMainProcess;
		}
		boolean isMainProcess = true;
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos;
		// Returns true without caching, so a later call queries again.
		if (null == am) {
			return isMainProcess;
		}
		processInfos = am.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		if (null == processInfos) {
			return isMainProcess;
		}
		// Cached as true before the scan, so a pid missing from the list also counts as the main
		// process.
		_isMainProcess = true;
		for (int i = 0; i < processInfos.size(); i++) {
			if (processInfos.get(i).pid == pid) {
				String processName = processInfos.get(i).processName;
				// A name such as "com.example:push" marks a separate process declared with a
				// colon-prefixed android:process, so it is not the main one.
				if (null != processName && processName.contains(":")) {
					isMainProcess = false;
					_isMainProcess = false;
				}
				break;
			}
		}
		return isMainProcess;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public static Class<?> getcLoginClass() {
		return cLoginClass;
	}

	public static void setcLoginClass(Class<?> cLoginClass) {

		GlobalApplication.cLoginClass = cLoginClass;
		// Also publishes the fully qualified class name for code in Utils that works with names.
		Utils.LoginActivity = cLoginClass.getName();
	}

	public static Class<?> getHomeClass() {
		return homeClass;
	}

	public static void setHomeClass(Class<?> homeClass) {
		GlobalApplication.homeClass = homeClass;
		// Mirrors setcLoginClass: stores the class and its name in Utils.HomeActivity.
		Utils.HomeActivity = homeClass.getName();
	}
}
