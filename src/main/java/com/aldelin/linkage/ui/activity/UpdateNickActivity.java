/*
 * Lets the signed-in user change their nickname and sends the new value to the profile API. The
 * field starts with the session user's nickname. The keyboard's Done or Enter key and the
 * action-bar button both call save. save turns away empty, unchanged and overlapping submissions
 * before it makes the request. mSendingData is the only guard against a double submit, and both
 * request callbacks clear it. A text watcher toggles the selected state of the action-bar button
 * that initActionBar stores, so initActionBar must run before any editing.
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
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

public class UpdateNickActivity extends ActionBarActivity {

	private View mPublishView;
	private EditText mContent;
	/**
	 * True from the start of a request until either callback runs; save refuses to send while it
	 * is set.
	 */
	private boolean mSendingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nick);
		needSession();
		setTitle(R.string.nick);
		initActionBar();
		mContent = (EditText)findViewById(R.id.content);
		// An empty or missing nickname leaves the field blank rather than showing nothing
		// meaningful.
		if(!TextUtils.isEmpty(user.getNickName())) {
			mContent.setText(user.getNickName());
		}
		mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				boolean handled = false;
				// Accepts either the IME Done action or a raw Enter key; the event is null for
				// pure IME actions, hence the null check, and returning true consumes the key.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					save();
					handled = true;
				}
				return handled;
			}
		});
		// Attached after the field is prefilled, so the initial setText does not fire it; it
		// depends on mPublishView, which initActionBar set earlier.
		mContent.addTextChangedListener(new NickTextWatcher());
	}
	
	/**
	 * Drives the selected state of the action-bar button from the text content.
	 */
	class NickTextWatcher implements TextWatcher{
		private CharSequence lastText;
		/**
		 * With a threshold of 0, the length test matches only an empty sequence.
		 */
		private final int baseCount = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Tests lastText, the sequence captured in beforeTextChanged, not the Editable passed
			// here; blank selects the button and anything else clears the selection.
			if (StringUtils.isBlank(lastText.toString()) || lastText.length() <= baseCount) {
				mPublishView.setSelected(true);
			} else {
				mPublishView.setSelected(false);
			}
			
		}
}

	private void initActionBar() {
		ActionBarHost.ActionItem item = new ActionBarHost.ActionItem(getString(R.string.complete), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		mPublishView = mActionBarHost.addIconActionButton(item);
	}
	
	private void save() {
		// Trimmed, so "  Bob " is sent as "Bob" and a whitespace-only entry counts as empty.
		final String nick = mContent.getText().toString().trim();
		if(TextUtils.isEmpty(nick)) {
			toastIfResumed(R.string.update_empty_nick);
			return ;
		}
		
		// An unchanged nickname closes the screen without a network call.
		if(nick.equals(user.getNickName())) {
			finish();
			return ;
		}
		
		if(mSendingData) {
			toastIfResumed(R.string.errcode_have_accessing);
			return ;
		}
		
		if(!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return ;
		}
		
		// Set just before the call; both callbacks reset it, so a failed request still allows a
		// retry.
		mSendingData = true;
		// Only the nickname argument is filled; every other profile argument is passed as null.
		ApiClient.updateUserProfile(this, user.getId(), 
				null, null, nick, 
				null, null, null, null, null, 
				new GatewayCallback<BooleanResponse>() {
					@Override
					public void onSuccess(BooleanResponse content) {
						// Both the gateway status and a true module are required; the local user
						// is updated only then, so the session copy follows the server.
						if(content.isSuccess() && content.response.getModule()) {
							user.updateNickName(nick);
							toastIfResumed(R.string.update_data_success);
							finish();
						} else {
							toastIfResumed(content.getErrorMessage());
						}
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
