/*
 * Shows the about screen: it fills in the app version, sends a rating tap to the device's app
 * store, and shows a disclaimer dialog on request. The activity is its own click listener for both
 * rows, and onClick routes each tap by view id.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.util.AppInfo;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class AboutActivity extends ActionBarActivity implements View.OnClickListener {

    private Dialog mDisclaimerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_us);
        findViewById(R.id.about_score).setOnClickListener(this);
        findViewById(R.id.disclaimer).setOnClickListener(this);

        TextView versionTv = (TextView) findViewById(R.id.version);
        // The format string gets the version name, read from the application context, as its
        // single argument.
        versionTv.setText(String.format(getString(R.string.about_version_format), AppInfo.getVersionName(getApplicationContext())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disclaimer:
                showDisclaimerDialog();
                break;
            case R.id.about_score:
                try {
                    // The market URI carries this app's package name, so the store opens this
                    // app's own details page.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast(AboutActivity.this, R.string.errcode_app_not_found);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示免责声明对话框.
     */
    private void showDisclaimerDialog() {
        // The dialog is built on first use and kept in the field, so later taps show the same
        // instance again.
        if (mDisclaimerDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.disclaimer);
            builder.setMessage(R.string.register_agreement_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, null);

            mDisclaimerDialog = builder.create();
        }
        mDisclaimerDialog.show();
    }
}
