/*
 * Gets one location fix, converts it from BD-09 to WGS-84, and sends it to the server to look up
 * area data. If the app still has no department, the returned area becomes the current department
 * and a Marker2 event is posted. Each start command builds a location client with a single-shot
 * option, and the listener stops it on the first fix. The upload callback stops the service
 * whether the request succeeds or fails. The isLocating flag, cleared on destroy or low memory,
 * makes any fix that arrives later be ignored.
 */
package com.aldelin.linkage.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.linkage.App;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.Gps;
import com.aldelin.linkage.api.response.AreaSpecialResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.Marker2;
import com.aldelin.linkage.util.CoordinateConverter;
import com.aldelin.mobilelibrary.error.RequestError;

import org.greenrobot.eventbus.EventBus;

public class EnterService extends Service {
	private LocationClient locationClient;
	/**
	 * Gates the listener: only a fix that arrives while this is true is converted and uploaded.
	 */
	private boolean isLocating = true;// 是否正在定位

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// 停止定位
		isLocating = false;
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		isLocating = false;
		stopLocation();

		super.onLowMemory();
	}

	private void startLocation() {
		isLocating = true;
		locationClient = new LocationClient(this);
		// 注册监听函数
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {

				// Stopping the client before uploading keeps any further fix from starting a
				// second upload.
				if (isLocating && location != null) {
					stopLocation();
					Gps GPS = CoordinateConverter.bd09ToWgs84(location.getLatitude(), location.getLongitude());
					uploadLocation(GPS.getWgLon(), GPS.getWgLat());
				}
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否开启GPS
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(0);// 间隔为0，只定位一次
		option.setIsNeedAddress(true);// 返回的详细地址信息
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private void stopLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	private void uploadLocation(double lon, double lat) {
		ApiClient.getAreaCapture(null, lon, lat, new GatewayCallback<AreaSpecialResponse>() {
			@Override
			public void onSuccess(AreaSpecialResponse resp) {
				if (resp.isSuccess()) {
					AreaSpecialEntity areaSpecialEntity = resp.response.getModule();
					// Rechecked when the response arrives, so a department that is already set is
					// never replaced by this result.
					if (TextUtils.isEmpty(App.getApplication().getAreaSpecialEntity().departmentNo)
							&& areaSpecialEntity != null) {
						App.getApplication().changeDepartment(areaSpecialEntity, true);
						EventBus.getDefault().post(new Marker2());
					}
				}
				// Runs on every successful response, even when the server reports failure, so the
				// service ends after a single attempt.
				stopSelf();
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				stopSelf();
			}
		});
	}
}
