/*
 * Turns the registration screen into a password reset. It hides the notes block, shows the two
 * new-password fields, and checks the input. It sends the MD5 of the new password with the mobile
 * number and validation code. If the server accepts, it logs in again with the same credentials
 * and saves the returned user into userPreferences. Control runs onClick → request tagged
 * TAG_RESET → onResultAccept → login → request tagged TAG_LOGIN → onResultAccept → doLogin, which
 * closes the screen on success.
 */
package com.aldelin.linkage.view.module.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.User;
import com.aldelin.linkage.view.widget.util.DialogUtil;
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

public class ResetPasswordActivity extends RegisterActivity{
	
	/**
	 * Both tags go to execRequest in an int array and come back as tag[0] in onResultAccept, which
	 * is how the one callback tells the reset reply from the login reply.
	 */
	private final int TAG_RESET = 3;
	private final int TAG_LOGIN = 4;
	private LinearLayout pwd_view;
	private EditText pwd_new, pwd_check;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("重置密码");
		setButtonAction(R.string.action_reset_password);
		registe_btn.setText("确定");
		// The inherited registration layout holds both a notes block and a password block; a reset
		// needs only the password block.
		LinearLayout reminder_notions = (LinearLayout) findViewById(R.id.registe_note_layout);
		reminder_notions.setVisibility(View.GONE);
		pwd_view = (LinearLayout) findViewById(R.id.registe_password_layout);
		pwd_view.setVisibility(View.VISIBLE);
		pwd_new = (EditText) findViewById(R.id.change_psw_new);
		pwd_check = (EditText) findViewById(R.id.change_psw_check);
	}
	
	@Override
	public void onClick(View v) {
		// Only the reset-button branch fills and sends these params; any other view id goes to the
		// parent's handler.
		Map<String, String> params = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.registe_btn:
			String mobile = registe_number.getText().toString().trim();
			String validateCode = registe_authcode.getText().toString().trim();
			String pwd1 = pwd_new.getText().toString().trim();
			String pwd2 = pwd_check.getText().toString().trim();

			// The checks run in a fixed order and return at the first failure, so the user sees
			// one tip at a time.
			if (mobile == null || mobile.length() <= 0) {
				ActivityUtils.showTip("请输入手机号码", false);
				return;
			}

			if (validateCode == null || validateCode.length() <= 0) {
				ActivityUtils.showTip("请输入验证码", false);
				return;
			}

			if (TextUtils.isEmpty(pwd1)) {
				ActivityUtils.showTip("请输入新密码", false);
				return;
			}
			// Length is counted after trim, so " abc12 " counts as 5 characters and is rejected.
			if (pwd1.length() < 6) {
				ActivityUtils.showTip("密码至少6位", false);
				return;
			}
			if (TextUtils.isEmpty(pwd2)) {
				ActivityUtils.showTip("请输入新密码", false);
				return;
			}
			// This is an exact, case-sensitive comparison of the two trimmed entries.
			if (!pwd1.equals(pwd2)) {
				ActivityUtils.showTip("两次密码输入不一致", false);
				return;
			}
			// The server gets only the MD5 digest. login later hashes the field again, so the
			// reset and the login send the same digest.
			params.put("password", Utils.md5Encrypt(pwd1));
			params.put("mobile", mobile);//手机号
			params.put("validateCode", validateCode);//验证码
			OkHttpExecutor.getInstance().execRequest(URLManager
					.getAction(R.string.action_reset_password), params, Utils
					.getString(R.string.waiting), this, false, this,
					new int[] { TAG_RESET });
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onResultAccept(String result, int... tag) {
		DialogUtil.showProgressDialog(this, false);
		try {
			JSONObject json_obj = new JSONObject(result);
			switch (tag[0]) {
			case TAG_RESET:// 重置密码回调
				// On success, the login reads the number and password from the fields again rather
				// than from params, so it uses what the fields hold when the reply arrives.
				if (json_obj.getBoolean("success")) {
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat("yyyy_MM_dd HH:mm:ss");
					Gson gson = gsonBuilder.create();
					User user = gson.fromJson(json_obj.getString("module"), User.class);
					ActivityUtils.showTip("修改密码成功!", false);
					login(registe_number.getText().toString().trim(), Utils.md5Encrypt(pwd_new.getText().toString().trim()));
				} else {
					ActivityUtils.showTip(json_obj.getString("errDesc"), false);
				}
				// Returning here skips super.onResultAccept for the reset reply. The login reply,
				// unknown tags and parse exceptions all fall through to the parent.
				return;
			case TAG_LOGIN:// 登录回调
				doLogin(result);
				break;
			}
		} catch (Exception e) {// 解释异常
			Debug.Log(e);
		}
		super.onResultAccept(result, tag);
	}
	
	/**
	 * 登录操作
	 * @param userName
	 * @param psd
	 */
	private void login(String userName, String psd) {
		DialogUtil.showProgressDialog(ResetPasswordActivity.this, true);

		StringBuilder url = new StringBuilder();
		url.append(URLManager.getRealUrl(URLManager.getAction(R.string.action_login)))
				.append("?mobile=").append(URLEncoder.encode(userName))
				.append("&password=").append(URLEncoder.encode(psd))
				.append("&tqmobile=true")
				.append("&mobileType=android");
		OkHttpExecutor.getInstance().execRequest(url.toString(), null,
				Utils.getString(R.string.waiting), ResetPasswordActivity.this, true, ResetPasswordActivity.this, new int[] { TAG_LOGIN });
	}
	
	/**
	 * 登录回调
	 * 
	 * @param result
	 */
	private void doLogin(String result) {
		// Closes the progress dialog that login opened, whatever the outcome.
		DialogUtil.showProgressDialog(this, false);
		JSONObject json_obj = null;
		try {
			json_obj = new JSONObject(result);
			if (json_obj.getBoolean("success")) {// 登陆成功
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setDateFormat("yyyy_MM_dd HH:mm:ss");
				Gson gson = gsonBuilder.create();
				User user = gson.fromJson(json_obj.getString("module"), User.class);
				// Copies the server's user record into userPreferences field by field, so local
				// state matches the account that just logged in.
				userPreferences.setUserMobile(user.getMobile());
				userPreferences.setUserId(user.getId().toString());
				userPreferences.setUserAddress(user.getAddress());
				userPreferences.setUserHeaderUrl(user.getHeaderUrl());
				userPreferences.setUserGender(user.getGender());
				userPreferences.setUserNickName(user.getNickName());
				userPreferences.setUserPassword(user.getPassword());
				// The temporary id is cleared because a real account id has just been stored.
				userPreferences.setUserTempId(null);
				userPreferences.setPushSwitch(user.getMessageSwit());
				ActivityUtils.showTip("使用新密码登录成功！", false);

				// The screen closes only on a successful login; on failure it stays open with the
				// entered values.
				ResetPasswordActivity.this.finish();
			} else {
				// get("errDesc") throws JSONException if the key is missing; that is caught below,
				// so no tip is shown.
				ActivityUtils.showTip("登录失败！" + json_obj.get("errDesc"), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
