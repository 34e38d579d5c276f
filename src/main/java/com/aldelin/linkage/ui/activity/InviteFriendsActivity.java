/*
 * Lets the signed-in user share their invitation and enter someone else's invitation code.
 * initView fills the QR image from the area settings, and fills the user's own code and the
 * enter-code button from the user object. The action bar button opens InvitationRecordActivity.
 * The enter-code button opens a dialog whose OK button sends the typed code to the API; a
 * successful reply sets the user's invite state to 1 and hides that button. The invite button
 * opens a share dialog only when the current user has an invite code.
 */
package com.aldelin.linkage.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.dialog.ShareDialog;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * 邀请好友
 * 
 */
public class InviteFriendsActivity extends ActionBarActivity implements
		DialogInterface.OnClickListener, View.OnClickListener {
	/**
	 * Enter-code button, visible only while the user's invite state is not 1.
	 */
	private Button mState;
	private Button mInvite;
	private RemoteImageView ercode;
	private TextView tv_code;
	/**
	 * Input field of the enter-code dialog, set anew each time the dialog is built and read when
	 * OK is pressed.
	 */
	private EditText tv_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_friends);
		needSession();
		setTitle(getString(R.string.invite_friends_title));
		addRightButton(new ActionBarHost.ActionItem(getString(R.string.invitation_record),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(InviteFriendsActivity.this,
								InvitationRecordActivity.class));
					}
				}));
		initView();
	}

	private void initView() {
		tv_code = (TextView) findViewById(R.id.tv_code);
		ercode = (RemoteImageView) findViewById(R.id.ercode);
		// The same drawable serves as default and error image, so a missing or failed QR image
		// shows the bundled placeholder.
		ercode.setDefaultImageResource(R.drawable.custom_ercode);
		ercode.setErrorImageResource(R.drawable.custom_ercode);
		mState = (Button) findViewById(R.id.btn_code);
		mInvite = (Button) findViewById(R.id.btn_invitation);

		// A null or empty qRCode uses the local drawable instead of loading a URI.
		if (!TextUtils.isEmpty(App.getApplication().getAreaSpecialEntity().qRCode)) {
			ercode.setImageUri(App.getApplication().getAreaSpecialEntity().qRCode);
		} else {
			ercode.setImageResource(R.drawable.custom_ercode);
		}

		// Without an invite code only the label is shown, not the label followed by the code.
		if (!TextUtils.isEmpty(user.getInviteCode())) {
			tv_code.setText(getString(R.string.my_invitation_code)
					+ user.getInviteCode());
		} else {
			tv_code.setText(R.string.my_invitation_code);
		}
		// Invite state 1 hides the button; any other value, such as 0, shows it.
		if (user.getInviteState() == 1) {
			mState.setVisibility(View.GONE);
		} else {
			mState.setVisibility(View.VISIBLE);
		}
		mState.setOnClickListener(this);
		mInvite.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_code) {
			showEnterDialog();
		} else if (v.getId() == R.id.btn_invitation) {
			// Reads the code from the application's current user; with none, a toast asks the user
			// to log in again and no dialog opens.
			if (TextUtils.isEmpty(App.getApplication().getCurrentUser()
					.getInviteCode())) {
				ToastUtil.show(this, "您暂未获取到邀请码，请重新登录！");
				return;
			}

			ShareDialog shareDialog = new ShareDialog(
					InviteFriendsActivity.this, null, null, null, null, null,
					"invite");
			shareDialog.show4();

		}
	}

	@SuppressLint("InflateParams")
	private void showEnterDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_enter_invitation_code_dialog, null);
		tv_input = (EditText) view.findViewById(R.id.tv_input);
		// Limits typing to the characters in the letters_and_numbers string resource and reports a
		// password input type.
		tv_input.setKeyListener(new DigitsKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] chars = getResources().getString(
						R.string.letters_and_numbers).toCharArray();
				return chars;
			}
		});
		builder.setCustomView(view);
		// Only a positive button is set, so onClick(DialogInterface, int) below runs for OK;
		// cancelling or touching outside just closes the dialog.
		builder.setPositiveButton(R.string.ok, this);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);

		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is trimmed, so input made only of spaces counts as empty and is rejected with a
		// toast.
		if (!TextUtils.isEmpty(tv_input.getText().toString().trim())) {
			inputCode();
		} else {
			ToastUtil.show(InviteFriendsActivity.this, "邀请码不能为空!");
		}
	}

	private void inputCode() {
		// Reads and trims tv_input again, so the code sent matches the one that was checked.
		ApiClient.addInviteCode(this, user.getId(), tv_input.getText()
				.toString().trim(), new GatewayCallback<BooleanResponse>() {
			@Override
			public void onSuccess(BooleanResponse response) {
				if (!isFinishing()) {
					// Success needs both a successful response and a true module value; otherwise
					// the server's error message is shown.
					if (response.isSuccess()
							&& response.response.getModule()) {
						ToastUtil.show(InviteFriendsActivity.this, "邀请成功!");
						// Later reads of getInviteState now see 1, which matches the hidden
						// button.
						user.setInviteState(1);
						mState.setVisibility(View.GONE);
					} else {
						toastIfResumed(response.getErrorMessage());
					}
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				toastIfResumed(error.getMessage());
			}
		});
	}

}
