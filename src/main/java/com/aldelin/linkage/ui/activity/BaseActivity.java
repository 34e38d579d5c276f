package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.Statistics;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.event.LoginStateEvent;
import com.aldelin.linkage.util.ToastUtils;
import com.aldelin.slideback.SwipeBackActivity;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends SwipeBackActivity {
    /**
     * Taken from the runtime class, so each subclass reports statistics under its own name.
     */
    private final String PAGE_NAME = getClass().getSimpleName();
    private boolean mMultiFragment;
    private boolean mNeedSession;
    protected boolean mIsPause = false;
    User user;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = App.getInstance().getUser();
        PushAgent.getInstance(this).onAppStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a dummy entry so the saved state bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPause = false;
        // Checked on every resume so a logout that happened while this screen was paused still
        // takes effect.
        if (!user.isLogin()) {
            onSessionExpired();
        }
        // Screens that hold several fragments skip page tracking here, leaving it to the
        // fragments.
        if (!mMultiFragment) {
            Statistics.onPageStart(PAGE_NAME);
        }

        Statistics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPause = true;
        if (!mMultiFragment) {
            Statistics.onPageEnd(PAGE_NAME);
        }
        Statistics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must be called before onResume to stop this activity from reporting page start and end
     * itself.
     */
    protected void multiFragment() {
        mMultiFragment = true;
    }

    protected void needSession() {
        mNeedSession = true;
    }

    @Override public void onBackPressed() {
        // A second back press during finishing skips the default handling and only calls finish
        // again, which the override below ignores.
        if (!isFinishing()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(LoginStateEvent event) {
        if (!user.isLogin()) {
            onSessionExpired();
        }
    }

    /**
     * Does nothing unless needSession was called. A paused screen finishes quietly, with no toast
     * and no login launch.
     */
    protected void onSessionExpired() {
        if (mNeedSession) {
            if (!mIsPause) {
                ToastUtils.show(this, R.string.errcode_session_expired);
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
        }
    }

    protected void toastIfResumed(String txt) {
        if (!mIsPause) {
            ToastUtils.show(this, txt);
        }
    }

    protected void toastIfResumed(int resourceId) {
        if (!mIsPause) {
            ToastUtils.show(this, resourceId);
        }
    }

    /**
     * Ignores repeated calls once the activity is already finishing.
     */
    @Override public void finish() {
        if (!isFinishing()) {
            super.finish();
        }
    }
}
