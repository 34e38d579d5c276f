/*
 * Reacts to a connectivity broadcast. When the network is available, it posts an EmptyState event.
 * If no department number is stored yet, it also starts EnterService to locate the device and
 * fetch department data.
 */
package com.aldelin.linkage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.linkage.event.EmptyState;
import com.aldelin.linkage.service.EnterService;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		App app= App.getApplication();
		// Nothing happens when the network is unavailable.
		if (NetworkUtils.isNetworkAvailable(app)) {
			EventBus.getDefault().post(new EmptyState());
			//网络可用后，若还没有部门编号，重新开启EnterService定位获取部门信息
			if (TextUtils.isEmpty(app.getAreaSpecialEntity().departmentNo)) {
				Intent i = new Intent(app, EnterService.class);
				app.startService(i);
			}
		}
	}
}
