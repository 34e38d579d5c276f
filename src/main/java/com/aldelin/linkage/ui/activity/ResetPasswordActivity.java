/*
 * Resets a forgotten password by phone: the user asks for an SMS code, enters it with a new
 * password twice, and on success the screen logs in with that new password and closes. Both the
 * code request and the reset check the trimmed phone field first and the network last before
 * calling ApiClient; the reset also checks the code and both password fields in between. A
 * successful reset leads straight into autoLogin, which stores the returned user and finishes the
 * activity. onCreate and the phone watcher both run updateCountDownButton, so the code button's
 * selected state follows the phone field.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.util.DesEncryptor;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.CountDownButton;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

public class ResetPasswordActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Read by the two request methods; each read trims the text, so leading or trailing spaces
	 * never count toward the length checks.
	 */
	private EditText mPhoneNumber, mPassword1, mPassword2, mMsmCode;
	/**
	 * Started once a code has been sent; its isCounting state also feeds updateCountDownButton.
	 */
	private CountDownButton mCountdDownButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		setTitle(R.string.reset_password);
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mMsmCode = (EditText) findViewById(R.id.msm_authcode);
		mPassword1 = (EditText) findViewById(R.id.password1);
		mPassword2 = (EditText) findViewById(R.id.password2);
		mCountdDownButton = (CountDownButton) findViewById(R.id.count_down_button);

		findViewById(R.id.commit).setOnClickListener(this);
		mCountdDownButton.setOnClickListener(this);

		// Done on the soft keyboard, or an Enter key event, in the second password field submits
		// the form just as the commit button does; returning true consumes the action, and any
		// other action is left to default handling.
		mPassword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = true;
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					requestRestPassword();
				} else {
					handled = false;
				}
				return handled;
			}
		});

		mPhoneNumber.addTextChangedListener(new PhoneNumberWatcher());
		// Run once here so the button's selected state matches the phone field before the first
		// edit, for example when the field starts empty.
		updateCountDownButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.count_down_button:
			requestCode();
			break;
		case R.id.commit:
			requestRestPassword();
			break;
		}
	}

	/**
	 * Asks for an SMS code for the phone number after encrypting it with DesEncryptor. A
	 * 10-character entry stops at the length check with a toast; only 11 or more characters plus
	 * an available network reach the request. If encryption throws, a generic error toast is shown
	 * and nothing is sent.
	 */
	private void requestCode() {
		final String phoneNumber = mPhoneNumber.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNumber)) {
			toastIfResumed(R.string.login_empty_account);
			return;
		}

		if (phoneNumber.length() < 11) {
			toastIfResumed(R.string.login_error_account);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}

		String tempAccount;
		try {
			tempAccount = DesEncryptor.encrypt(phoneNumber);
		} catch (Exception e) {
			toastIfResumed(R.string.unknow_error);
			return;
		}
		ApiClient.requestValidateCode(this, tempAccount, false,
				new GatewayCallback<BooleanResponse>() {
					@Override
					public void onSuccess(BooleanResponse successResponse) {
						// The response must report success and its boolean module must be true
						// before the countdown starts; if either is false, the server's error
						// message is shown and the button is not started.
						if (successResponse.isSuccess()) {
							if (successResponse.response.getModule()) {
								toastIfResumed(R.string.msm_request_code);
								mCountdDownButton.start(120);
							} else {
								toastIfResumed(successResponse.getErrorMessage());
							}
						} else {
							toastIfResumed(successResponse.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError errorInfo) {
						toastIfResumed(errorInfo.getMessage());
					}
				});
	}

	/**
	 * Validates in a fixed order and stops at the first failure with its own toast: empty phone,
	 * phone under 11 characters, empty code, code under 6, empty first password, first password
	 * under 6, empty second password, passwords that differ, then no network. The second password
	 * has no length check of its own; it only has to equal the first.
	 */
	private void requestRestPassword() {
		final String phoneNumber = mPhoneNumber.getText().toString().trim();
		final String msmCode = mMsmCode.getText().toString().trim();
		final String password1 = mPassword1.getText().toString().trim();
		final String password2 = mPassword2.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNumber)) {
			toastIfResumed(R.string.login_empty_account);
			return;
		}

		if (phoneNumber.length() < 11) {
			toastIfResumed(R.string.login_error_account);
			return;
		}

		if (TextUtils.isEmpty(msmCode)) {
			toastIfResumed(R.string.msm_null_code);
			return;
		}

		if (msmCode.length() < 6) {
			toastIfResumed(R.string.msm_null_error_code);
			return;
		}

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

		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}

		// The password goes through StringUtils.joinWithComma as a one-element array; autoLogin
		// builds its password the same way, so both requests send matching values.
		String password = StringUtils.joinWithComma(new String[]{password1});
		ApiClient.resetPassword(this, phoneNumber, password, msmCode,
				new GatewayCallback<UserBasicInfoResponse>() {
					@Override
					public void onSuccess(
							UserBasicInfoResponse successResponse) {
						if (successResponse.isSuccess()) {
							// Logs in with the trimmed first password, so the user needs no
							// separate login after the reset.
							autoLogin(phoneNumber, password1);
						} else {
							toastIfResumed(successResponse.getErrorMessage());
						}
					}
				});
	}

	/**
	 * On success it shows a toast, saves the returned user through the inherited user object and
	 * finishes the activity; on failure it only shows the server message and the screen stays
	 * open.
	 */
	private void autoLogin(final String phoneNumber, final String newPassword) {
		ApiClient.loginWithPassword(this, phoneNumber,
				StringUtils.joinWithComma(new String[]{newPassword}),
				new GatewayCallback<UserBasicInfoResponse>() {
					@Override
					public void onSuccess(
							UserBasicInfoResponse successResponse) {
						if (successResponse.isSuccess()) {
							toastIfResumed(R.string.reset_password_success);
							user.saveUser(successResponse.response.getModule());
							finish();
						} else {
							toastIfResumed(successResponse.getErrorMessage());
						}
					}
				});
	}

	/**
	 * Re-evaluates the code button after every edit of the phone field; the other two callbacks do
	 * nothing.
	 */
	class PhoneNumberWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateCountDownButton();
		}

	}

	/**
	 * The button is unselected only when all three hold: the trimmed text fails
	 * StringUtils.isPhoneNumber, it has at least 11 characters, and no countdown is running; any
	 * other case selects it. For example, an empty field has length 0, so the button is selected.
	 */
	private void updateCountDownButton() {
		String phoneNumber = mPhoneNumber.getText().toString().trim();
		if (!StringUtils.isPhoneNumber(phoneNumber)
				&& phoneNumber.length() >= 11 && !mCountdDownButton.isCounting()) {
			mCountdDownButton.setSelected(false);
		} else {
			mCountdDownButton.setSelected(true);
		}
	}

}
