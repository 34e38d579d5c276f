/*
 * Splash screen that shows the app version name, waits 3000 ms, then opens MainActivity and
 * finishes itself.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.util.AppInfo;

public class WelcomeActivity extends Activity {

    private TextView versionText;
    /**
     * Milliseconds: 3 * 1000 = 3000.
     */
    private int splashDelay = 3 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        versionText = (TextView) findViewById(R.id.version);
        versionText.setText("V" + AppInfo.getVersionName(getApplicationContext()));
        // The runnable is posted through the application object, not this activity, so it can
        // still run after the user has left.
        App.getApplication().postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        }, splashDelay);
    }

    private void jumpToMain() {
        // If the splash was closed during the wait, the activity is finishing and MainActivity is
        // not started.
        if (!isFinishing()) {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            // If MainActivity is already in the task, the activities above it are cleared instead
            // of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing here keeps Back on MainActivity from returning to the splash.
            finish();
        }
    }
}
