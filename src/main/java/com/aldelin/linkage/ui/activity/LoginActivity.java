/*
 * Signs the user in with an account and password. Input is checked in a fixed order; the first
 * check that fails shows a toast and stops there. Only valid input, with a network available,
 * reaches the API call. A successful reply stores the returned user through user.saveUser and
 * closes the screen. The other buttons open registration or password reset, or close the screen.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	private EditText mAccount;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mActionBarHost.setTitleBarVisibility(false);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.registe_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_reset_password).setOnClickListener(this);
		findViewById(R.id.login_close).setOnClickListener(this);
		mPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Submits on the keyboard's Done action or on an Enter key; event is null
						// for plain IME actions, hence the check. Returning true consumes the
						// action.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							loginButton();
							return true;
						}
						return false;
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume, the first one included, the screen closes if the user is already logged
		// in.
		if (user.isLogin())
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registe_btn:
			startActivity(new Intent(this, RegisterActivity.class));

			break;

		case R.id.login_btn:
			loginButton();

			break;
		case R.id.login_reset_password:
			startActivity(new Intent(this, ResetPasswordActivity.class));

			break;
		case R.id.login_close:
			finish();
			break;
		default:
			break;
		}
	}

	private void loginButton() {
		String account = mAccount.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count toward the
		// six-character minimum.
		String password = mPassword.getText().toString();

		// Order decides the message: for example, a 10-character account reports the account error
		// even when the password is empty. Only length is checked, so any 11 characters pass.
		if (TextUtils.isEmpty(account))
			toastIfResumed(R.string.login_empty_account);
		else if (account.length() != 11)
			toastIfResumed(R.string.login_error_account);
		else if (TextUtils.isEmpty(password))
			toastIfResumed(R.string.login_empty_password);
		else if (password.length() < 6)
			toastIfResumed(R.string.login_error_pwd);
		else if (!NetworkUtils.isNetworkAvailable(this))
			toastIfResumed(R.string.errcode_network_unavailable);
		else
			login(account, password);
	}

	private void login(final String account, String password) {
		// The password is passed through StringUtils.encrypt as a one-element array before
		// sending; the account is sent trimmed.
		ApiClient.loginWithPassword(this, account,
				StringUtils.encrypt(new String[] { password }),
				new GatewayCallback<UserBasicInfoResponse>() {

					@Override
					public void onSuccess(UserBasicInfoResponse response) {
						// On a failed reply the screen stays open and shows the server's message.
						if (response.isSuccess()) {
							toastIfResumed(R.string.login_success);
							user.saveUser(response.response
									.getModule());
							finish();
						} else {
							toastIfResumed(response.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						// After the superclass handling, the error message is toasted if the
						// screen is resumed.
						toastIfResumed(error.getMessage());

					}
				});

	}
}
