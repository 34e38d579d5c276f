package com.aldelin.linkage.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.Statistics;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.event.LoginStateEvent;
import com.aldelin.linkage.ui.activity.LoginActivity;
import com.aldelin.linkage.util.ToastUtils;
import com.aldelin.linkage.util.WindowResizeHelper;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.widget.EmptyView;
import com.aldelin.mobilelibrary.widget.LoadingDialog;
import com.aldelin.slideback.SwipeBackActivity;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends SwipeBackActivity implements View.OnClickListener,
        ActionBarHost.OnTopBarClickListener {
    private static final int REQUEST_SD_CARD = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_RECORD_AUDIO = 3;
    private static final int REQUEST_LOCATION = 4;
    private static final int REQUEST_CALL_PHONE = 5;

    /**
     * Taken from the runtime class, so each subclass reports statistics under its own name.
     */
    private final String PAGE_NAME = getClass().getSimpleName();
    private boolean mMultiFragment;
    private boolean mNeedSession;
    protected boolean mIsPause = false;
    protected User user;
    protected Activity mContext;
    /**
     * Shown by list screens when a load returns no rows.
     */
    protected EmptyView mEmptyView;
    /**
     * Shown by screens when a load fails; its button retries.
     */
    protected EmptyView mErrorView;
    protected LoadingDialog waitingDialog;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        user = App.getInstance().getCurrentUser();
        // Both views exist before any subclass code runs, so screens can set their texts and
        // listeners in their own onCreate.
        mEmptyView = new EmptyView(this);
        mErrorView = new EmptyView(this);
        mErrorView.setReloadState();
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
     * Wraps the content so it shrinks to the area left visible by the soft keyboard.
     */
    protected void resolveInputForAdjustResize() {
        WindowResizeHelper.attach(this);
    }

    protected void initParams() {
    }

    protected void initListener() {
    }

    protected void showWaiting() {
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(this);
            waitingDialog.setCancelable(true);
            waitingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing() && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    protected void hideWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Ends the waiting state and shows the failure's message, if it has one.
     */
    protected void handleError(Exception e) {
        hideWaiting();
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            toastIfResumed(e.getMessage());
        }
    }

    /**
     * Screens pass themselves as the click listener of their views and override this.
     */
    @Override public void onClick(View v) {
    }

    /**
     * Called when the top bar of an ActionBarHost is tapped; list screens scroll back to the top.
     */
    @Override public void onTopBarClickListener() {
    }

    /**
     * Each judge*Permission method calls the matching do*Result once the permission is held,
     * asking the user first when it is not. A refusal only shows a toast, except for location.
     */
    protected void judgeSdCardPermission() {
        judgePermission(REQUEST_SD_CARD, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void judgeCameraPermission() {
        judgePermission(REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    protected void judgeRecordAudioPermission() {
        judgePermission(REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    protected void judgeLocationPermission() {
        judgePermission(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void judgeCallPhonePermission() {
        judgePermission(REQUEST_CALL_PHONE, Manifest.permission.CALL_PHONE);
    }

    protected void doSdCardResult() {
    }

    protected void doCameraResult() {
    }

    protected void doRecordAudioResult() {
    }

    protected void doLocationResult() {
    }

    protected void doCallPhoneResult() {
    }

    private void judgePermission(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onPermissionResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Location is optional: the screen goes on without it, only without a position. The
        // answer arrives while the screen is still paused by the system dialog, so the toast does
        // not wait for it to resume.
        if (granted || requestCode == REQUEST_LOCATION) {
            onPermissionResult(requestCode);
        } else {
            ToastUtils.show(this, R.string.base_permission_denied);
        }
    }

    private void onPermissionResult(int requestCode) {
        switch (requestCode) {
            case REQUEST_SD_CARD:
                doSdCardResult();
                break;
            case REQUEST_CAMERA:
                doCameraResult();
                break;
            case REQUEST_RECORD_AUDIO:
                doRecordAudioResult();
                break;
            case REQUEST_LOCATION:
                doLocationResult();
                break;
            case REQUEST_CALL_PHONE:
                doCallPhoneResult();
                break;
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
