/*
 * Fetches the points rule for the selected area's department number and shows it as HTML in a
 * scrollable text view. If no department number is set, it opens area selection, shows a hint and
 * closes itself instead of making the request.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.StringResponse;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.mobilelibrary.error.RequestError;

public class ScoreRuleActivity extends ActionBarActivity {

    private String mData;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        needSession();
        setTitle(R.string.score_rule);
        mTextView = (TextView) findViewById(R.id.text);
        getInfo();
    }

    /**
     * 获取区域规则
     */
    private void getInfo() {
        String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // Covers both null and empty department numbers.
        if (TextUtils.isEmpty(departmentNo)) {
            startActivity(new Intent(this, SelectAreaActivity.class));
            ToastUtil.showToast(this, R.string.module_select_area);
            finish();
        } else {
            ApiClient.getPointsRule(this, departmentNo, new GatewayCallback<StringResponse>() {

                @Override
                public void onSuccess(StringResponse stringResponse) {
                    // The reply can arrive after the activity has begun finishing, and the views
                    // are then left untouched.
                    if (!isFinishing()) {
                        if (stringResponse.isSuccess()) {
                            mData = stringResponse.response.getModule();
                            // An empty rule body hides the text view rather than showing a blank
                            // area.
                            if (TextUtils.isEmpty(mData)) {
                                mTextView.setVisibility(View.GONE);
                            } else {
                                mTextView.setVisibility(View.VISIBLE);
                                mTextView.setText(Html.fromHtml(mData));
                                // Lets the TextView scroll long rule text by itself, without an
                                // enclosing ScrollView.
                                mTextView.setMovementMethod(new ScrollingMovementMethod());
                            }

                        } else {
                            ToastUtil.showToast(ScoreRuleActivity.this,
                                    stringResponse.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    // Calls the base callback first so its shared error handling still runs, then
                    // shows the message.
                    super.onError(error);
                    ToastUtil.showToast(ScoreRuleActivity.this, error.getErrorMessage());
                }
            });
        }
    }
}
