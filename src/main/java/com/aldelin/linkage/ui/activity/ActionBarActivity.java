/*
 * Puts every screen's content inside a shared layout whose ActionBarHost holds a bar and a content
 * container. initActionBar inflates that layout the first time any of these methods runs. Later
 * content replaces the container's children, so the bar stays in place.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.aldelin.linkage.R;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.ActionButton;

public class ActionBarActivity extends BaseActivity {
    protected ActionBarHost mActionBarHost;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void setContentView(int layoutResID) {
        initActionBar();
        // Clearing the container first means a second setContentView swaps the body instead of
        // stacking it.
        mActionBarHost.getContentView().removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mActionBarHost.getContentView());
    }

    @Override public void setContentView(View view) {
        initActionBar();
        mActionBarHost.getContentView().removeAllViews();
        mActionBarHost.getContentView().addView(view);
    }

    /**
     * This calls super.setContentView because this class's own overrides call initActionBar. The
     * null check makes the layout inflate only once.
     */
    private void initActionBar() {
        if (mActionBarHost == null) {
            super.setContentView(R.layout.activity_action_bar);
            mActionBarHost = (ActionBarHost) findViewById(R.id.action_bar_host);
        }
    }

    @Override public void setTitle(int titleId) {
        initActionBar();
        // Sets both the activity's title and the bar's title.
        super.setTitle(titleId);
        mActionBarHost.setTitle(titleId);
    }

    @Override public void setTitle(CharSequence title) {
        initActionBar();
        super.setTitle(title);
        mActionBarHost.setTitle(title);
    }


    public ActionButton addRightButton(ActionBarHost.ButtonStyle style) {
        initActionBar();
        return mActionBarHost.addRightButton(style);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        initActionBar();
        mActionBarHost.setLeftButtonListener(listener);
    }

    public ActionBarHost getActionBarHost() {
        initActionBar();
        return mActionBarHost;
    }
}
