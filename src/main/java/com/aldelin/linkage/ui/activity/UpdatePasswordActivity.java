/*
 * Lets the signed-in user set a new password, typed twice, and sends it through the profile update
 * API. The confirm button runs commit. commit checks the input in a fixed order, uses mSendingData
 * to block overlapping requests, and closes the screen once the server reports success. A
 * successful change does not alter any local session state.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

public class UpdatePasswordActivity extends ActionBarActivity {

	private EditText mPassword1;
	private EditText mPassword2;
	private Button mConfirm;
	/**
	 * True while a request is pending; both callbacks reset it.
	 */
	private boolean mSendingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		needSession();
		setTitle(R.string.update_password);
		mPassword1 = (EditText) findViewById(R.id.password1);
		mPassword2 = (EditText) findViewById(R.id.password2);
		mConfirm = (Button) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void initActionBar() {
		final ActionBarHost.ActionItem item = new ActionBarHost.ActionItem(getString(R.string.ok), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		mActionBarHost.addIconActionButton(item);
	}

	private void commit() {
		// Trimmed, so surrounding spaces are neither sent nor counted: "  12345 " is five
		// characters and fails the length check.
		String password1 = mPassword1.getText().toString().trim();
		String password2 = mPassword2.getText().toString().trim();
		// The checks stop at the first failure, in this order: first field empty, under 6
		// characters, second field empty, then a mismatch. So "abc" with an empty second field
		// reports the length error.
		if (TextUtils.isEmpty(password1)) {
			toastIfResumed(R.string.login_empty_new_password1);
			return;
		}

		if (password1.length() < 6) {
			toastIfResumed(R.string.login_error_password);
			return;
		}

		if (TextUtils.isEmpty(password2)) {
			toastIfResumed(R.string.login_empty_new_password2);
			return;
		}

		if (!password1.equals(password2)) {
			toastIfResumed(R.string.password_no_same);
			return;
		}

		if (mSendingData) {
			toastIfResumed(R.string.errcode_have_accessing);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}

		mSendingData = true;
		// The password is wrapped in a one-element array and passed through StringUtils.encode
		// into the last profile argument; all other arguments are null.
		String[] us = new String[] { password1 };
		ApiClient.updateUserProfile(this, user.getId(), 
				null, null, null, 
				null, null, null, null, StringUtils.encode(us), 
				new GatewayCallback<BooleanResponse>() {
					@Override
					public void onSuccess(BooleanResponse content) {
						if (content.isSuccess()
								&& content.response.getModule()) {
							toastIfResumed(R.string.update_password_sucess);
							finish();
						} else {
							toastIfResumed(content.getErrorMessage());
						}
						// Reset on both the success and failure paths so the user can retry.
						mSendingData = false;
					}
					
					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMessage());
						mSendingData = false;
					}
		});
	}
	
}
