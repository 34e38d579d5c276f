/*
 * Shows a push-notification switch, set from the stored push setting, and sends any change to the
 * server when the user flips it. The switch listener requires a logged-in user id, records the new
 * state in currChecked and calls SettingRemote.setPushSwitch with this activity as the callback.
 * onResultAccept stores the state in UserPreferences only when the reply reports success;
 * otherwise a failure tip is shown, as it also is in onErrorResponseAccept. The stored value is
 * inverted: 0 means on, 1 means off.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;
import android.text.TextUtils;

import com.aldelin.linkage.R;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.model.SettingRemote;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.widget.WiperSwitch;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置Activity
 */
public class SettingActivity extends UmBaseFragmentActivity implements HttpExecutor.Callback {
	private UserPreferences userPreferences;
	private WiperSwitch switchButton;
	private SettingRemote remote;
	/**
	 * Updated when a request is sent, before any reply; onResultAccept stores this value on
	 * success.
	 */
	private boolean currChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		onBack();
		setTitle("设置");
		remote = new SettingRemote();
		remote.setRequestCallback(this);
		userPreferences = new UserPreferences(this);
		switchButton = (WiperSwitch) findViewById(R.id.switch_button);
		// A stored 0 means the switch is on.
		currChecked = userPreferences.getPushSwitch() == 0;
		switchButton.setChecked(currChecked);
		switchButton.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				if (TextUtils.isEmpty(userPreferences.getUserId())) {
					ActivityUtils.showTip(R.string.no_login, false);
				} else {
					// No request is sent when the new state equals the last one sent.
					if (currChecked != checkState) {
						currChecked = checkState;
						Map<String,String> param = new HashMap<String, String>();
						param.put("tqmobile", "true");
						param.put("id", userPreferences.getUserId());
						// The server value uses the same inverted coding: checked becomes "0".
						param.put("messageSwit", checkState?"0":"1");
						remote.setPushSwitch(param, SettingActivity.this);
					}
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.aldelin.mobile.library.framework.internet.HttpExecutor.Callback#onResultAccept
	 * (java.lang.String, int[])
	 */
	@Override
	public void onResultAccept(String result, int... callbackTypes) {
		// Reads the first callback type, so at least one must be passed; only type 0 is handled.
		switch (callbackTypes[0]) {
		case 0:
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Success needs both "success" and "module" to read as the string "true";
				// getString also converts JSON booleans to text.
				if ("true".equals(jsonObj.getString("success")) && jsonObj.has("module")
						&& "true".equals(jsonObj.getString("module"))) {
					userPreferences.setPushSwitch(currChecked ? 0 : 1);
					// Leaving the switch here skips the failure tip below; any reply that is not a
					// success reaches it.
					break;
				}
			} catch (JSONException e) {
				ActivityUtils.showTip(R.string.set_push_fail, false);
				Debug.Log(e);
			}
			ActivityUtils.showTip(R.string.set_push_fail, false);
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.aldelin.mobile.library.framework.internet.HttpExecutor.Callback#onErrorResponseAccept
	 * (java.lang.String, int[])
	 */
	@Override
	public void onErrorResponseAccept(String errorMesasge, int... callbackTypes) {
		// A network error leaves the stored setting unchanged.
		ActivityUtils.showTip(R.string.set_push_fail, false);
	}

}
