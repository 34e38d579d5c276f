/*
 * Shows the lottery rules text given by the launcher, rendered from HTML in a scrollable text
 * view, and hides the view when no text was given.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class LotteryExplainActivity extends ActionBarActivity {
    private static final String ACTIVITY_DETAILS = "activity_details";

    private TextView mTextView;
    private String mActivityDetails;

    public static void launch(Activity activity, String message) {
        Intent intent = new Intent(activity, LotteryExplainActivity.class);
        // A null message adds no extra, so getStringExtra returns null and the text view is
        // hidden.
        if (message != null) {
            intent.putExtra(ACTIVITY_DETAILS, message);
        }
        activity.startActivity(intent);
    }

    private void processIntent(Intent intent) {
        mActivityDetails = intent.getStringExtra(ACTIVITY_DETAILS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        needSession();
        processIntent(getIntent());
        setTitle(R.string.lottery_introduce);

        mTextView = (TextView) findViewById(R.id.text);
        if (TextUtils.isEmpty(mActivityDetails)) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            // The text is parsed as HTML markup. The movement method lets long rules scroll inside
            // the TextView.
            mTextView.setText(Html.fromHtml(mActivityDetails));
            mTextView.setMovementMethod(new ScrollingMovementMethod());
        }
    }

}
