/*
 * Base activity that registers itself with the application, loads data on its first resume, and
 * routes every finish through an optional unsaved-changes prompt. onCreate removes the window
 * title, fills the screen metrics once per process, records the activity as current and puts it in
 * the activity stack under its class name. onDestroy, onBackPressed and finish remove that entry.
 * finish asks confirmOnExit for a message and then either finishes or shows a dialog whose confirm
 * button sets mConfirmExit and calls finish again. After a real finish, a static flag blocks back
 * presses in every subclass for 700 ms.
 */
package com.aldelin.mobile.library.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.internet.OkHttpClientManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.GlobalVariable;
import com.aldelin.mobile.library.view.dialog.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public Button mRightBtn;
    public ImageView mTitleLeft, mRightIma, mRightIma2;
    public TextView mTitleView;
    public static final String INFO_KEY = "info";
    private String thisClassName;
    /**
     * Once true, finish skips the confirmOnExit check; set by ignoreConfirmOnExit and by the
     * warning dialog's confirm button.
     */
    boolean mConfirmExit;
    protected boolean mFirst = true;
    /**
     * Set by notScheduleTimerTask to skip the 700 ms back-press lock after finishing.
     */
    private boolean mNotScheduleTimerTask;
    /**
     * Static, so a lock set by one finishing activity also applies to the activity that comes back
     * into view.
     */
    private static boolean mLockBackPress = false;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this runs right
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialization();
        mContext = this;
        thisClassName = this.getClass().getName();
        GlobalApplication.currentActivity = this;
        // The entry is keyed by the class name stored just above.
        GlobalApplication.getInstance().getActivityStack().put(thisClassName, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.currentActivity = this;
        // Only the first resume calls loadData(false); later resumes leave reloading to the
        // subclass.
        if (mFirst) {
            mFirst = false;
            loadData(false);
        }
    }

    protected abstract void loadData(boolean refresh);

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels requests tagged with this activity; failures are ignored so the stack entry
            // below is still removed.
            OkHttpClientManager.cancelTag(this);
        } catch (Throwable t) {

        }
        // 注销，并从集合中移除
        GlobalApplication.getInstance().getActivityStack().remove(thisClassName);
    }

    /**
     * 当活动退出时候，要提示用户是否真的要退出
     * 返回值为空时，则不询问用户，直接退出
     * 否则，返回提示语句，提示用户是否退出！
     * 这个提示语句一般是，数据已经被修改，但是没有提交，真的要退出？
     */
    protected String confirmOnExit() {
        return null;
    }

    public void ignoreConfirmOnExit() {
        mConfirmExit = true;
    }

    private void showUnSavedWarnWhileExit(String message) {

        new BaseDialog.Builder(this)
                .addCloseIcon()
                .setMessage(message)
                .addPositiveButton(getString(R.string.confirm), new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View view) {
                        // The flag is set first so this second finish call passes the check
                        // instead of showing the dialog again.
                        mConfirmExit = true;
                        finish();
                        return false;
                    }
                })
                .addNegativeButton(getString(R.string.negative), null).show();
    }

    public void notScheduleTimerTask() {
        mNotScheduleTimerTask = true;
    }

    public void onBackPressed() {
        if (!mLockBackPress) {
            super.onBackPressed();
        }
        // Runs even while the lock is on, and even when finish shows the warning instead of
        // closing.
        GlobalApplication.getInstance().getActivityStack().remove(thisClassName);
    }

    public void finish() {
        String message = confirmOnExit();
        // A null message means no prompt, and mConfirmExit means the prompt was already answered
        // or skipped.
        if (message == null || mConfirmExit) {
            GlobalApplication.getInstance().getActivityStack().remove(thisClassName);
            super.finish();
            if (!mNotScheduleTimerTask) {
                {
                    // The timer thread clears the flag after 700 ms, and cancel() then ends that
                    // timer's thread.
                    mLockBackPress = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            mLockBackPress = false;
                            timer.cancel();
                        }
                    }, 700);
                }
            }
        } else {
            // A blank message falls back to the default warning, so both "" and "  " show
            // R.string.unsaved_exit_warning.
            if (message.trim().length() == 0) {
                message = getString(R.string.unsaved_exit_warning);
            }
            showUnSavedWarnWhileExit(message);
        }
    }

    /**
     * 子类调用该方法进行控件的初始化的操作
     */
    public void initBaseView() {
        // Call after setContentView; any id missing from the layout leaves its field null.
        mTitleView = (TextView) findViewById(R.id.titleName);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mTitleLeft = (ImageView) findViewById(R.id.left_back);
        mRightIma = (ImageView) findViewById(R.id.right_ima);
        mRightIma2 = (ImageView) findViewById(R.id.right_ima2);
    }

    /**
     * Set the title
     */
    public void setTitle(String title) {
        // The lookup happens here if needed, so setTitle works without initBaseView; a layout
        // without titleName makes it a no-op.
        if (mTitleView == null) {
            mTitleView = (TextView) findViewById(R.id.titleName);
        }
        if (mTitleView != null) {
            mTitleView.setText(title);
            setTitleVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the description of the button on the right
     */
    public void setRightBtn(String title, View.OnClickListener onClickListener) {
        if (mRightBtn == null) {
            mRightBtn = (Button) findViewById(R.id.right_btn);
        }
        if (mRightBtn != null) {
            mRightBtn.setText(title);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Set the title visibility
     */
    public void setTitleVisibility(int visibility) {
        if (mTitleView == null) {
            mTitleView = (TextView) findViewById(R.id.titleName);
        }
        if (mTitleView != null) {
            mTitleView.setVisibility(visibility);
        }
    }

    public void initialization() {
        // bInited guards each instance, while initGlobalVariable itself only measures while the
        // static SCREEN_HEIGHT is still 0.
        if (!this.bInited) {
            this.bInited = true;
            this.initGlobalVariable();
        }
    }

    boolean bInited = false;

    public void initGlobalVariable() {
        // A height of 0 means the screen is not yet measured; the first activity to reach this
        // fills the width, height and status bar height for all the others.
        if (GlobalVariable.SCREEN_HEIGHT == 0) {
            GlobalVariable.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();
            GlobalVariable.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay().getHeight();
            GlobalVariable.STATUS_BAR_HEIGHT = ActivityUtils.getStatusBarHeight(this);
        }
    }

    /**
     * Finishes through mContext, which onCreate sets to this activity, so the confirm-on-exit
     * check still applies.
     */
    public View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Activity) mContext).finish();
        }
    };

    /**
     * return button on the left
     */
    public void onBack() {
        onBack(mBackClickListener);
    }

    /**
     * return button on the left
     */
    public void onBack(View.OnClickListener onclick) {
        if (mTitleLeft == null) {
            mTitleLeft = (ImageView) findViewById(R.id.left_back);
        }
        if (mTitleLeft != null) {
            mTitleLeft = (ImageView) findViewById(R.id.left_back);
            mTitleLeft.setOnClickListener(onclick);
            mTitleLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set the image button on the right
     */
    public void onRightIma(View.OnClickListener onclick, int id) {
        if (mRightIma == null) {
            mRightIma = (ImageView) findViewById(R.id.right_ima);
        }
        if (mRightIma != null) {
            mRightIma = (ImageView) findViewById(R.id.right_ima);
            mRightIma.setBackgroundResource(id);
            mRightIma.setOnClickListener(onclick);
            mRightIma.setVisibility(View.VISIBLE);
        }
    }

    public void onRightIma2(View.OnClickListener onclick, int id) {
        if (mRightIma2 == null) {
            mRightIma2 = (ImageView) findViewById(R.id.right_ima2);
        }
        if (mRightIma2 != null) {
            mRightIma2 = (ImageView) findViewById(R.id.right_ima2);
            mRightIma2.setBackgroundResource(id);
            mRightIma2.setOnClickListener(onclick);
            mRightIma2.setVisibility(View.VISIBLE);
        }
    }

    // 更换右侧图片
    public void onRightIma(int id) {
        // mRightIma must already be found, through initBaseView or the two-argument onRightIma.
        mRightIma.setBackgroundResource(id);
    }

    public void onRightIma2(int id) {
        mRightIma2.setBackgroundResource(id);
    }

}
