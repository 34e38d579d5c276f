/*
 * Puts every subclass's layout inside a shared layout with an ActionBarHost top bar.
 * setContentView calls are redirected into the host's content container. Each title and button
 * method first calls initActionBar, which creates the host only once, so these methods work
 * whether they run before or after setContentView.
 */
package com.aldelin.linkage.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.ActionButton;

/**
 * 只要留有继承了ActionBarActivity，那都是需要头部动作栏的Activity
 *
 */
public class ActionBarActivity extends BaseActivity {
    /**
     * Null until the first initActionBar call, then the same host for the activity's lifetime.
     */
    protected ActionBarHost mActionBarHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so the view can be added to the host's content container below.
        this.setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        initActionBar();
        // Clearing first means a later setContentView replaces the content rather than stacking on
        // top of it.
        mActionBarHost.getContentView().removeAllViews();
        mActionBarHost.getContentView().addView(view);
        // Binding happens after the content is attached, so ButterKnife can find the subclass's
        // views.
        ButterKnife.bind(this);
    }

    private void initActionBar() {
        // Guarding this matters because calling super.setContentView again would discard the
        // content already added to the host.
        if (mActionBarHost == null) {
            super.setContentView(R.layout.activity_action_bar);
            mActionBarHost = (ActionBarHost) findViewById(R.id.action_bar_host);
            // The activity is the default top-bar listener; subclasses may replace it, as
            // UserTopicActivity does with its fragment.
            mActionBarHost.setOnTopBarClickListener(this);
        }
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(int titleId) {
        // Sets both the window title and the bar title, and creates the bar if setTitle runs
        // before setContentView.
        initActionBar();
        super.setTitle(titleId);
        mActionBarHost.setTitle(titleId);
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        initActionBar();
        super.setTitle(title);
        mActionBarHost.setTitle(title);
    }

    /**
     * 添加右边按钮
     */
    public ActionButton addRightButton(ActionBarHost.ActionItem actionItem) {
        initActionBar();
        return mActionBarHost.addIconActionButton(actionItem);
    }

    /**
     * 设置返回键监听
     */
    public void setLeftButtonListener(View.OnClickListener listener) {
        initActionBar();
        mActionBarHost.setLeftButtonListener(listener);
    }

    public ActionBarHost getActionBarHost() {
        initActionBar();
        return mActionBarHost;
    }
}
