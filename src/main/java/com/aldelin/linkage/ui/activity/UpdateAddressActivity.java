/*
 * Lets the signed-in user edit their permanent address and save it to the server. The current
 * address fills the text box at start. The selected state of the action-bar complete button tracks
 * whether the box is empty. Saving is triggered by that button or the keyboard's done key. It
 * trims the text, skips empty or unchanged input, refuses a second request while one is pending,
 * and on success updates the local user record and closes the screen.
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

public class UpdateAddressActivity extends ActionBarActivity {
    private EditText mContent;
    private View mPublishView;
    /**
     * True while an update request is outstanding. It is set just before the call and cleared in
     * both callbacks.
     */
    private boolean mSendingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        needSession();
        setTitle(R.string.permanent_address);
        // initActionBar must run before the prefill below, because it is what assigns
        // mPublishView.
        initActionBar();
        mContent = (EditText) findViewById(R.id.content);
        // The complete button starts unselected when an address exists and selected when it is
        // empty, the same rule AddressTextWatcher applies later.
        if (!TextUtils.isEmpty(user.getAddress())) {
            mContent.setText(user.getAddress());
            mPublishView.setSelected(false);
        } else {
            mPublishView.setSelected(true);
        }
        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Reacts only to the keyboard's done action or a hardware Enter key. Anything else
                // is left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }

                save();
                return true;
            }
        });
        mContent.addTextChangedListener(new AddressTextWatcher());
    }

    private void initActionBar() {
        ActionBarHost.ActionItem action = new ActionBarHost.ActionItem(getString(R.string.complete),
                0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        mPublishView = mActionBarHost.addIconActionButton(action);
    }

    private void save() {
        final String content = mContent.getText().toString().trim();

        // The checks run in this order: empty text shows a prompt, and text equal to the stored
        // address just closes the screen. A pending request shows a busy prompt, and no network
        // shows an offline prompt. Only after all four pass is a request sent.
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.update_empty_address);
            return;
        }
        if (content.equals(user.getAddress())) {
            finish();
            return;
        }
        if (mSendingData) {
            toastIfResumed(R.string.errcode_have_accessing);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(UpdateAddressActivity.this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        mSendingData = true;
        // Only the address argument is filled; the other profile fields are passed as null.
        ApiClient.updateUserProfile(UpdateAddressActivity.this,
                user.getId(), null, null, null, null, null, null, content, null,
                new GatewayCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (response.isSuccess() && response.response.getModule()) {
                            // The local user is updated only after the server confirms both the
                            // call and its boolean result.
                            user.updateAddress(content);
                            toastIfResumed(R.string.update_data_success);
                            finish();
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                        mSendingData = false;
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        toastIfResumed(error.getDescription());
                        mSendingData = false;
                    }
                });

    }

    class AddressTextWatcher implements TextWatcher {

        private final int baseCount = 0;
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            // Selects the button when lastText, captured in beforeTextChanged, is empty, and
            // deselects it otherwise.
            if (StringUtils.isEmpty(lastText.toString()) || lastText.length() <= 0) {
                mPublishView.setSelected(true);
            } else {
                mPublishView.setSelected(false);
            }

        }
    }


}
