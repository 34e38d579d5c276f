/*
 * Shows the settings screen with a push-message switch, an FAQ page, a password-change screen and
 * logout. The switch is checked when the user's message flag is 0. Toggling it sends the new flag
 * to the server. The flag is stored and a toast shown only on confirmed success. On a rejected
 * response, a request error, or no network, the switch is reset from the stored flag.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.WiperSwitch;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

public class SettingActivity extends ActionBarActivity implements View.OnClickListener {

    private WiperSwitch mSwitchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        needSession();
        setTitle(R.string.setting);

        mSwitchButton = (WiperSwitch) findViewById(R.id.switch_button);
        // Checked means pushes are on, which the stored flag encodes as 0.
        mSwitchButton.setChecked(user.getMessageSwit() == 0);
        mSwitchButton.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // 0 means push messages are on, 1 means off
                int switchState = checkState ? 0 : 1;
                // No request is sent when the switch already matches the stored flag, for example
                // when it is checked while the flag is 0.
                if (switchState != user.getMessageSwit()) {
                    onMessageSwit(switchState);
                }
            }
        });
        findViewById(R.id.faq).setOnClickListener(this);
        findViewById(R.id.update_password).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.update_password:
            startActivity(new Intent(this, UpdatePasswordActivity.class));
            break;
        case R.id.faq:
            BrowserActivity.launch(this, 
                    getString(R.string.faq), 
                    ApiClient.toClueCenterUrl("/mobilehtml/commonProblem/comProblem.html"));
            break;
        case R.id.exit:
            // The server logout goes out only with a network and ignores its result; local logout
            // and closing happen in every case.
            if (NetworkUtils.isNetworkAvailable(this)) {
                ApiClient.logout(null, null);
            }
            user.logout();
            finish();
            break;
        }
    }

    /**
     * swit is 0 for on or 1 for off, as mapped by the switch listener. The user's flag changes
     * only after the server confirms.
     */
    private void onMessageSwit(final int swit) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.updateMessageSwitch(this, user.getId(), swit,
                    new GatewayCallback<BooleanResponse>() {

                        @Override
                        public void onSuccess(BooleanResponse response) {
                            // Both the response status and its boolean module must be true before
                            // the new flag is stored.
                            if (response.isSuccess() && response.response.getModule()) {
                                user.updateMessageSwit(swit);
                                if (swit == 0)
                                    toastIfResumed(R.string.setting_push_on);
                                else
                                    toastIfResumed(R.string.setting_push_off);

                            } else {
                                toastIfResumed(response.getErrorMessage());
                                // The switch is reset from the unchanged stored flag, undoing the
                                // user's toggle.
                                mSwitchButton.setChecked(user.getMessageSwit() == 0);
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            super.onError(error);
                            toastIfResumed(error.getMessage());
                            mSwitchButton.setChecked(user.getMessageSwit() == 0);
                        }
                    });
        } else {
            toastIfResumed(R.string.errcode_network_unavailable);
            // With no network nothing is sent, and the switch returns at once to the stored state.
            mSwitchButton.setChecked(user.getMessageSwit() == 0);
        }
    }
}
