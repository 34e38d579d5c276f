/*
 * Requests a shopping-mall URL from the server and opens it in CreditActivity, using a bare
 * TextView as the whole screen only to show status text. onCreate sets the view and the
 * left-button handler, then calls getUrl; on success this activity finishes itself, otherwise the
 * error message stays visible.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.StringResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

public class GoldMallActivity extends ActionBarActivity {

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(this);
        setContentView(mTextView);

        setTitle(R.string.gold_mall);

        // The left button returns to MainActivity's personal tab, clearing activities above it.
        mActionBarHost.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoldMallActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_PERSONAL);
                startActivity(intent);
            }
        });

        getUrl();
    }

    private void getUrl() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.jumpDuibaShoppingMall(this, new GatewayCallback<StringResponse>() {
                @Override
                public void onSuccess(StringResponse response) {
                    if (response.isSuccess()) {
                        Intent intent = new Intent(GoldMallActivity.this, CreditActivity.class);
                        // CreditActivity receives the URL under the "url" extra.
                        intent.putExtra("url", response.response.getModule());
                        startActivity(intent);
                        // Finishing here keeps this placeholder screen out of the back stack.
                        finish();
                    } else {
                        mTextView.setText(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    mTextView.setText(error.getErrorMessage());
                }
            });
        } else {
            // Without a network, no request is made and only this message is shown.
            mTextView.setText(R.string.errcode_network_unavailable);
        }
    }


}
