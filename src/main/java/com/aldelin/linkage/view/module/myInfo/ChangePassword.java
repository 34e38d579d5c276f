/*
 * Collects a new password twice, checks it, hashes it and posts it to the server. On success it
 * logs in again with a mobile number and the same hash, then stores the returned user profile. The
 * confirm button's listener leads to changePassword, whose widget callback leads to login. The
 * login GET request answers through this activity's HttpExecutor.Callback methods. The reset-flow
 * intent flag picks the title and, for users without a permanent id, the server action. A progress
 * dialog is shown before each request and hidden in its completion handler.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.User;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.linkage.view.widget.util.OkJSONDataPostWidget;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends UmBaseFragmentActivity implements HttpExecutor.Callback {

	/**
	 * Time of the last accepted confirm tap. It starts at 0, so the first tap always passes.
	 */
	private long lastClick;
	private EditText pwd_new;
	private EditText pwd_check;
	public static final String TAG_IS_FROM_RESET_PASSWORD = "is_from_reset_password_activity";
	public static final String TAG_USER = "user_moblie";
	private UserPreferences userPreferences;
	public static final String TAG_IS_FROM_MYINFO = "is_from_myInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		boolean isFromResetPassWord = getIntent().getBooleanExtra(
				TAG_IS_FROM_RESET_PASSWORD, false);
		if (isFromResetPassWord) {
			setTitle("重置密码");
		} else {
			setTitle("修改密码");
		}
		onBack();
		pwd_new = (EditText) findViewById(R.id.change_psw_new);
		pwd_check = (EditText) findViewById(R.id.change_psw_check);
		userPreferences = new UserPreferences(this);
		setRightBtn("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A rejected tap does not update lastClick. For example, taps at 10000 and 11200
				// ms: the second is rejected (1200 ≤ 1500), yet a third at 11600 is accepted
				// because it is 1600 ms after 10000.
				if (System.currentTimeMillis() - lastClick <= 1500) {
					ActivityUtils.showTip(R.string.e_quickclick, false);
				} else {
					lastClick = System.currentTimeMillis();
					String pwd1 = pwd_new.getText().toString().trim();
					String pwd2 = pwd_check.getText().toString().trim();
					// Checks run in order: empty new password, fewer than 6 characters after
					// trimming, empty confirmation, then mismatch. Only the first failing check's
					// tip is shown.
					if (TextUtils.isEmpty(pwd1)) {
						ActivityUtils.showTip("请输入新密码", false);
					} else if (pwd1.length() < 6) {
						ActivityUtils.showTip("密码至少6位", false);
					} else if (TextUtils.isEmpty(pwd2)) {
						ActivityUtils.showTip("请输入新密码", false);
					} else if (!pwd1.equals(pwd2)) {
						ActivityUtils.showTip("两次密码输入不一致", false);
					} else {
						// The hash is both sent as the new password and later reused unchanged as
						// the login password.
						pwd1 = Utils.md5Encrypt(pwd1);
						changePassword(pwd1);
					}
				}
			}
		});
	}

	private void changePassword(final String pwd) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("password", pwd);

		// The default action updates the user by permanent id. Without one, the temp id is used,
		// and outside the reset flow the first-time change action is posted instead.
		int action = R.string.action_update_user;
		String id;
		if (userPreferences.getUserId() != null) {
			id = userPreferences.getUserId();
		} else {
			id = userPreferences.getUserTempId();
			boolean isFromResetPassWord = getIntent().getBooleanExtra(
					TAG_IS_FROM_RESET_PASSWORD, false);
			if (!isFromResetPassWord) {
				action = R.string.action_change_password_frist;
			}
		}
		map.put("id", id);
		DialogUtil.showProgressDialog(this, true);
		OkJSONDataPostWidget widget = new OkJSONDataPostWidget(this) {

			@Override
			public void onUploadComplete(String result) {
				DialogUtil.showProgressDialog(ChangePassword.this, false);
				try {
					if (result != null) {
						JSONObject json = new JSONObject(result);
						boolean isSuccess = json.getBoolean("success");
						// Both the "success" and "module" flags must be true. A missing key throws
						// a JSONException, which the catch below only logs, with no tip; the
						// dialog is already hidden.
						if (isSuccess && json.getBoolean("module")) {
							ActivityUtils.showTip("修改密码成功!", false);

							// The stored mobile takes priority over the intent's TAG_USER extra.
							// With neither, the screen just closes without logging in.
							if (userPreferences.getUserMobile() != null) {
								login(userPreferences.getUserMobile(), pwd);
							} else if (getIntent().hasExtra(TAG_USER)) {
								login(getIntent().getStringExtra(TAG_USER), pwd);
							} else {
								finish();
							}
						} else {
							String errDesc = json.getString("errDesc");
							ActivityUtils.showTip("修改密码失败：" + errDesc, false);
						}
					} else {
						ActivityUtils.showTip("网络错误！", false);
					}
				} catch (Exception e) {
					Debug.Log(e);
				}
			}
		};
		widget.addMap(map);
		widget.postData(action);
	}

	private void login(String username, String userpwd) {

		DialogUtil.showProgressDialog(this, true);
		StringBuilder sb = new StringBuilder();
		sb.append(URLManager.getRealUrl(URLManager
				.getAction(R.string.action_login)));
		sb.append("?");
		sb.append("mobile=");
		// Only the mobile number is URL-encoded. The tag array {1} is passed through to the
		// callbacks, which do not read it.
		sb.append(URLEncoder.encode(username));
		sb.append("&password=");
		sb.append(userpwd);
		sb.append("&tqmobile=true");
		sb.append("&mobileType=android");
		String url = sb.toString();
		OkHttpExecutor.getInstance().execRequest(url, null,
				Utils.getString(R.string.waiting), this, true, this,
				new int[] { 1 });
	}

	@Override
	public void onResultAccept(String result, int... tags) {
		DialogUtil.showProgressDialog(this, false);
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				GsonBuilder builder = new GsonBuilder();
				builder.setDateFormat("yyyy_MM_dd HH:mm:ss");
				Gson gson = builder.create();
				User user = gson.fromJson(json.getString("module"), User.class);
				userPreferences.setUserMobile(user.getMobile());
				userPreferences.setUserId(user.getId().toString());
				userPreferences.setUserAddress(user.getAddress());
				userPreferences.setUserHeaderUrl(user.getHeaderUrl());
				userPreferences.setUserGender(user.getGender());
				userPreferences.setUserNickName(user.getNickName());
				userPreferences.setUserPassword(user.getPassword());
				userPreferences.setUserTempId(null);
				userPreferences.setPushSwitch(user.getMessageSwit());
				ActivityUtils.showTip("登录成功！", false);
				finish();
			} else {
				ActivityUtils.showTip("登录失败！" + json.get("errDesc"), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponseAccept(String response, int... tags) {
		DialogUtil.showProgressDialog(this, false);
	}
}
