package com.aldelin.linkage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.AreaSpecialResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.event.Marker2;
import com.aldelin.linkage.greendao.DaoMaster;
import com.aldelin.linkage.greendao.DaoSession;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.service.EnterService;
import com.aldelin.mobilelibrary.error.RequestError;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The application: holds the logged-in user, the area the app shows, the cached points, the
 * draft database and a handler on the main thread.
 */
public class App extends Application {

	/**
	 * Key of the shown area in AppPrefs, written on every change and read back in onCreate.
	 */
	private static final String AREA_SPECIAL = "area_special";

	private static App application;

	/** The square tab last shown, kept while the process lives. */
	public static int squar_PageIndex;

	private User user;
	private AreaSpecialEntity areaSpecialEntity;
	private Rank rank;
	private DaoSession daoSession;
	private Handler handler;

	/**
	 * Same instance as getInstance; null until attachBaseContext has run.
	 */
	public static App getApplication() {
		return application;
	}

	public static App getInstance() {
		return application;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before onCreate, since static fields such as TextPadder.SPACE_TEXT read it.
		application = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Created on the thread running onCreate, the main thread, so post and postDelayed run
		// there.
		handler = new Handler();
		// greenDAO's DevOpenHelper drops and recreates every table when the schema version rises,
		// so stored drafts are lost then.
		daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "linkage-db").getWritableDb()).newSession();
		Object saved = AppPrefs.getInstance().getObject(AREA_SPECIAL, null);
		// A missing value, or one of another type, gives an empty entity, which keeps
		// getAreaSpecialEntity non-null.
		areaSpecialEntity = saved instanceof AreaSpecialEntity ? (AreaSpecialEntity) saved : new AreaSpecialEntity();
		// The user starts empty in every process.
		user = new User();
	}

	public User getCurrentUser() {
		return user;
	}

	/**
	 * The area whose clues, topics and notices the app shows; never null.
	 */
	public AreaSpecialEntity getAreaSpecialEntity() {
		return areaSpecialEntity;
	}

	/**
	 * Without an area yet, EnterService finds one from the location; otherwise the area's
	 * configuration is read again from the server.
	 */
	public void checkAreaSpecialEntity() {
		// A null or empty departmentNo means no area has been chosen yet.
		if (TextUtils.isEmpty(areaSpecialEntity.departmentNo)) {
			startService(new Intent(this, EnterService.class));
			return;
		}
		ApiClient.findPersonalizedConfiguration(null, areaSpecialEntity.departmentNo,
				new GatewayCallback<AreaSpecialResponse>() {
					@Override
					public void onSuccess(AreaSpecialResponse response) {
						super.onSuccess(response);
						if (response.isSuccess() && response.response.getModule() != null) {
							// Copied into the same object, so every holder of getAreaSpecialEntity
							// sees the new values. A failed response leaves the area unchanged.
							areaSpecialEntity.copyEntity(response.response.getModule());
							AppPrefs.getInstance().putObject(AREA_SPECIAL, areaSpecialEntity);
						}
					}
				});
	}

	/**
	 * The user picked a county of a city.
	 */
	public void changeDepartment(Organization city, Organization area) {
		AreaSpecialEntity entity = new AreaSpecialEntity();
		// Street fields and qRCode stay at their defaults, so copying this entity clears them on
		// the shown area.
		entity.cityOrgId = city.id;
		entity.cityOrgName = city.orgName;
		entity.cityDepartmentNo = city.departmentNo;
		entity.orgId = area.id;
		entity.orgName = area.orgName;
		entity.departmentNo = area.departmentNo;
		changeDepartment(entity, false);
	}

	/**
	 * Makes the entity the area the app shows and keeps it at the head of the area history.
	 *
	 * @param auto true when the area was found from the location, whose caller tells the
	 *             screens itself
	 */
	public void changeDepartment(AreaSpecialEntity entity, boolean auto) {
		areaSpecialEntity.copyEntity(entity);
		AppPrefs.getInstance().putObject(AREA_SPECIAL, areaSpecialEntity);
		ArrayList<AreaSpecialEntity> history = AppPrefs.getAreaHistory();
		if (history == null) {
			history = new ArrayList<AreaSpecialEntity>();
		}
		// Walks backwards so remove(i) skips no entry. Every entry with the same departmentNo
		// goes, so each area appears once; two null values count as equal.
		for (int i = history.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(history.get(i).departmentNo, entity.departmentNo)) {
				history.remove(i);
			}
		}
		// The history keeps its own copy, apart from the caller's entity and the shown area.
		AreaSpecialEntity copy = new AreaSpecialEntity();
		copy.copyEntity(entity);
		history.add(0, copy);
		AppPrefs.saveAreaHistory(history);
		// Only a user's choice posts Marker2 here.
		if (!auto) {
			EventBus.getDefault().post(new Marker2());
		}
	}

	/**
	 * The points of the user as last loaded; null before the first load.
	 */
	public Rank getRank() {
		return rank;
	}

	public void loadRankAndScore(Activity activity, final GatewayCallback<RankResponse> callback) {
		ApiClient.getPointsStatistics(activity, areaSpecialEntity.departmentNo,
				new GatewayCallback<RankResponse>() {
					@Override
					public void onSuccess(RankResponse response) {
						super.onSuccess(response);
						// A failed response keeps the previous rank; the callback is told either
						// way.
						if (response.isSuccess()) {
							rank = response.response.getModule();
						}
						if (callback != null) {
							callback.onSuccess(response);
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						if (callback != null) {
							callback.onError(error);
						}
					}
				});
	}

	/**
	 * Adds delta to the cached total points.
	 */
	public void changeScore(int delta) {
		// No effect before the first load; the next load replaces the adjusted total.
		if (rank != null && rank.pointsStatistics != null) {
			rank.pointsStatistics.sumPoints += delta;
		}
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public File getBaseCacheDir() {
		// The external cache is null when shared storage is unavailable, so the internal cache is
		// the fallback.
		File dir = getExternalCacheDir();
		return dir != null ? dir : getCacheDir();
	}

	public void post(Runnable runnable) {
		handler.post(runnable);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}
}
