/*
 * Lets the user pick between a public and a private option and returns the choice to the caller.
 * The starting choice arrives as an int extra (0 for public, 1 for private, anything else for
 * neither) and survives recreation through the saved state. A tap on either row sends the choice
 * back as SHOW_STATE with RESULT_OK and closes the screen.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class OptionsActivity extends ActionBarActivity implements View.OnClickListener {
    public static final String SHOW_STATE = "show_state";

    private int mShowState;

    private View mPublicSeclect;
    private View mPrivateSeclect;

    public static void launch(Activity activity, int showState, int requestCode) {
        Intent intent = new Intent(activity, OptionsActivity.class);
        intent.putExtra(SHOW_STATE, showState);
        // A request code of 0 or less is replaced by 1, so launch(activity, 0, 0) starts for
        // result with code 1.
        activity.startActivityForResult(intent,
                requestCode > 0 ? requestCode : 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        setTitle(R.string.clue_user_option);
        // After recreation the saved value is used instead of the launch extra.
        if (savedInstanceState == null) {
            mShowState = getIntent().getIntExtra(SHOW_STATE, -1);
        } else {
            mShowState = savedInstanceState.getInt(SHOW_STATE);
        }
        mPublicSeclect = findViewById(R.id.public_select);
        mPrivateSeclect = findViewById(R.id.private_select);
        // The selected flag marks which option row shows as chosen.
        if (mShowState == 0) {
            mPublicSeclect.setSelected(true);
            mPrivateSeclect.setSelected(false);
        } else if (mShowState == 1) {
            mPublicSeclect.setSelected(false);
            mPrivateSeclect.setSelected(true);
        } else {
            mPublicSeclect.setSelected(false);
            mPrivateSeclect.setSelected(false);
        }
        findViewById(R.id.public_layout).setOnClickListener(this);
        findViewById(R.id.private_layout).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SHOW_STATE, mShowState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_layout:
                // The new choice is set as the result before finish, so the caller's
                // onActivityResult receives 0 here and 1 for the private row.
                mShowState = 0;
                setResult(Activity.RESULT_OK, new Intent().putExtra(SHOW_STATE, mShowState));
                finish();
                break;
            case R.id.private_layout:
                mShowState = 1;
                setResult(Activity.RESULT_OK, new Intent().putExtra(SHOW_STATE, mShowState));
                finish();
                break;
        }
    }
}
