/*
 * Runs a points lottery wheel for one lottery id, which is taken from the launch intent or the
 * saved state; the screen closes at once if that id is missing or not positive. It shows the
 * cached user score and then refreshes it, and it loads the lottery configuration, which supplies
 * the cost, the draws left today, the wheel image and the rules text. A tap on the wheel checks
 * the score and the draws left, posts a draw, deducts the cost and spins the wheel to the prize.
 * When the spin ends, a reusable dialog shows the prize, and its button routes to the screen for
 * claiming it. The config, the result, the score and the isLottery flag are shared by these
 * callbacks.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.LotteryConfig;
import com.aldelin.linkage.api.entity.LotteryResult;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.LotteryConfigResponse;
import com.aldelin.linkage.api.response.LotteryResultResponse;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.LotteryView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

public class LotteryActivity extends ActionBarActivity implements View.OnClickListener {
    public static final String KEY_LOTTERY_ID = "lottery_id"; // Long 积分抽奖Id

    private LotteryView mLotteryView;
    private TextView mCurrentScore;
    private TextView mConsumeScore;
    private TextView mTodayRemain;

    private LotteryConfig mLotteryConfig;
    private LotteryResult mLotteryResult;

    private String mDepartmentNo;
    private long mLotteryId;
    /**
     * Stays -1 until rank data is read, so until then any draw that costs zero or more points is
     * refused as not enough score.
     */
    private int mScore = -1;

    private Dialog mDialog;
    private TextView mDialogTitle;
    private TextView mDialogMessage;
    private TextView mDialogButton;

    /**
     * Set while a draw request is in flight so that repeated taps cannot send a second request;
     * cleared on success or on error.
     */
    private boolean isLottery;

    public static void launch(Activity activity, long lotteryId) {
        Intent intent = new Intent(activity, LotteryActivity.class);
        intent.putExtra(KEY_LOTTERY_ID, lotteryId);
        activity.startActivity(intent);
    }

    /**
     * Carries no lottery id extra and clears any activities stacked above an existing instance of
     * this screen.
     */
    public static void launchAgain(Activity activity) {
        Intent intent = new Intent(activity, LotteryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        mDepartmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // On recreation the id comes from onSaveInstanceState rather than the intent.
        if (savedInstanceState == null) {
            mLotteryId = getIntent().getLongExtra(KEY_LOTTERY_ID, 0l);
        } else {
            mLotteryId = savedInstanceState.getLong(KEY_LOTTERY_ID);
        }

        // A missing extra reads as the default 0, so the screen finishes here before any view is
        // bound.
        if (mLotteryId <= 0l) {
            finish();
            return;
        }

        initActionBar();

        mCurrentScore = (TextView) findViewById(R.id.lottery_current_score);
        mConsumeScore = (TextView) findViewById(R.id.lottery_consume_score);
        mTodayRemain = (TextView) findViewById(R.id.lottery_today_remain);
        mLotteryView = (LotteryView) findViewById(R.id.lottery);
        findViewById(R.id.lottery_show_record).setOnClickListener(this);
        mLotteryView.setOnClickListener(this);

        // The result dialog waits for the spin animation to end instead of opening when the server
        // replies.
        mLotteryView.setLotteryListener(new LotteryView.LotteryListener() {
            @Override
            public void onSpinEnd(int position) {
                showLotteryDialog();
            }
        });

        // Passing true shows the cached score now and also starts a network reload of rank and
        // score.
        updateScoreView(true);

        loadData(mDepartmentNo);
    }

    private void initActionBar() {
        setTitle(R.string.lottery);
        // Restyles the shared top bar: white background, a left arrow icon and the primary text
        // colour for the title.
        mActionBarHost.getTopBar().setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
        mActionBarHost.setLeftIcon(R.drawable.jiantou_left);
        mActionBarHost.getTitleView().setTextColor(ActivityCompat.getColor(this, R.color.text_color_primary));
        ActionBarHost.ActionItem actionItem = new ActionBarHost.ActionItem(getString(R.string.lottery_introduce), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 配置未加载时没有活动说明
                LotteryExplainActivity.launch(LotteryActivity.this, mLotteryConfig == null ? null : mLotteryConfig.activityDetails);
            }
        });

        mActionBarHost.addIconActionButton(actionItem).setTextColor(ActivityCompat.getColor(this, R.color.text_color_primary));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_LOTTERY_ID, mLotteryId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.putExtra(KEY_LOTTERY_ID, mLotteryId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lottery:
                // Taps made before the config arrives are ignored, since the cost and the daily
                // limit are not known yet.
                if (mLotteryConfig != null) {
                    lottery();
                }
                break;
            case R.id.lottery_show_record:
                startActivity(new Intent(this, ScoreLotteryRecordListActivity.class));
                break;
            case R.id.dialog_lottery_button:
                // Money prizes (type 0) and physical prizes that need shipping go to the identity
                // form, and physical prizes without shipping go to the success screen with the
                // exchange code. Points and no-prize results (types 2 and 3) only close the
                // dialog.
                if (mLotteryResult != null) {
                    if (mLotteryResult.goodsType == 0 || (mLotteryResult.goodsType == 1 && mLotteryResult.shippingMethod == 1)) { // 奖励金额或实物奖（需要邮寄）
                        IdInformationActivity.launchLottery(this, "lottery", mLotteryResult.lotteryRecordId, mLotteryResult.goodsType, mLotteryResult.shippingMethod);
                    } else if (mLotteryResult.goodsType == 1 && mLotteryResult.shippingMethod == 0) { // 实物奖（不需要邮寄）
                        ScoreMallSuccessActivity.launch(this, "lottery", null, mLotteryResult.goodsType, mLotteryResult.shippingMethod, mLotteryResult.exchangeCode, -1L);
                    }
                }
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;

        }
    }

    private void loadData(String departmentId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The config request is keyed by the signed-in user's id, the department number and
            // the lottery id.
            ApiClient.getLotteryAllocation(this, user.getId(), departmentId, mLotteryId, new GatewayCallback<LotteryConfigResponse>() {
                @Override
                public void onSuccess(LotteryConfigResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess()) {
                            mLotteryConfig = response.getModule();
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                        // Runs even after a failed response; initLotteryView does nothing while
                        // mLotteryConfig is still null.
                        initLotteryView();
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    toastIfResumed(error.getErrorMessage());
                }
            });
        } else {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
    }

    /**
     * The reload callback calls back with false, so a refresh re-renders the score once and does
     * not start another request.
     */
    private void updateScoreView(boolean isLoad) {
        Rank rank = App.getApplication().getRank();
        // With no rank cached, mScore and the label keep their previous values.
        if (rank != null) {
            mScore = rank.pointsStatistics.sumPoints;
            mCurrentScore.setText(String.valueOf(mScore));
        }
        if (isLoad) {
            App.getApplication().loadRankAndScore(null, new GatewayCallback<RankResponse>() {
                @Override
                public void onSuccess(RankResponse rankResponse) {
                    if (!isFinishing()) {
                        updateScoreView(false);
                    }
                }
            });
        }
    }

    /**
     * Updates the local score and the app-wide score by the same amount; a negative amount deducts
     * points.
     */
    private void changeScore(int amount) {
        mScore += amount;
        mCurrentScore.setText(String.valueOf(mScore));
        App.getApplication().changeScore(amount);
    }

    private void initLotteryView() {
        if (mLotteryConfig != null) {
            mConsumeScore.setText(String.valueOf(mLotteryConfig.lotteryPoints));
            mTodayRemain.setText(String.valueOf(mLotteryConfig.userLotteryDayNumber));
            // The wheel art comes from the config's image URL. It is handed to the LotteryView
            // together with a fixed header drawable only when the load yields a drawable.
            Glide.with(this).load(mLotteryConfig.androidImgUrl).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    setDrawable((GlideDrawable) resource, glideAnimation);
                }

                public void setDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (drawable != null) {
                        mLotteryView.setDrawables(drawable, ActivityCompat.getDrawable(LotteryActivity.this, R.drawable.custom_lottery_header));
                    }
                }
            });
        }
    }

    private void lottery() {
        if (isLottery || mLotteryConfig == null) return;

        // Checks run in this order: enough points, then draws left today, then network. Only the
        // first failing check shows a toast.
        if (mScore < mLotteryConfig.lotteryPoints) {
            toastIfResumed(R.string.lottery_error_not_score);
        } else if (mLotteryConfig.userLotteryDayNumber <= 0) {
            toastIfResumed(R.string.lottery_error_not_change);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            isLottery = true;
            ApiClient.addLotteryRecord(null, mLotteryConfig.lotteryActivityNo, new GatewayCallback<LotteryResultResponse>() {
                @Override
                public void onSuccess(LotteryResultResponse response) {
                    if (!isFinishing()) {
                        isLottery = false;
                        if (response.isSuccess()) {
                            mLotteryResult = response.getModule();
                            // Points are deducted and the daily count is reduced locally only
                            // after the server accepts the draw; the count is not fetched again.
                            changeScore(-mLotteryConfig.lotteryPoints);
                            mLotteryConfig.userLotteryDayNumber--;
                            mTodayRemain.setText(String.valueOf(mLotteryConfig.userLotteryDayNumber));
                            // Treats the wheel as eight equal segments per prize grade. For grade
                            // 3 the value is 360 - (2*360)/8 = 270; grade 1 gives 360. The
                            // multiplication happens before the integer division.
                            int resId = 360 - (mLotteryResult.prizeGrade - 1) * 360 / 8;
                            mLotteryView.startSpin(resId);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    // Cleared here so that a failed request leaves the wheel tappable again.
                    isLottery = false;
                    toastIfResumed(error.getErrorMessage());
                }
            });
        } else {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
    }

    private void showLotteryDialog() {
        // The dialog is built once and reused for later draws; its minimum width is set to the
        // full screen width.
        if (mDialog == null) {
            mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_lottery, null);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            view.setMinimumWidth(metrics.widthPixels);
            mDialogTitle = (TextView) view.findViewById(R.id.dialog_lottery_title);
            mDialogMessage = (TextView) view.findViewById(R.id.dialog_lottery_message);
            mDialogButton = (TextView) view.findViewById(R.id.dialog_lottery_button);
            // The button is routed to this activity's onClick, under the dialog_lottery_button
            // case.
            mDialogButton.setOnClickListener(this);
            mDialog.setContentView(view);
        }

        // 如果 goodsType：
        // 为0：提示奖励金额，按钮领取
        // 为1：实物，显示商品名称，按钮领取
        // 为2：积分：提示奖励积分并增加积分，按钮确定
        // 为3：谢谢参与，提示谢谢参与，按钮确定
        if (mLotteryResult != null) {
            // A goodsType outside 0 to 3 matches no case, so the dialog shows whatever text it
            // last held.
            switch (mLotteryResult.goodsType) {

                case 0:
                    mDialogTitle.setText(R.string.lottery_has_prize);
                    mDialogMessage.setText(getString(R.string.lottery_prize_cost, mLotteryResult.quota));
                    mDialogButton.setText(R.string.get);
                    break;
                case 1:
                    mDialogTitle.setText(R.string.lottery_has_prize);
                    mDialogMessage.setText(getString(R.string.lottery_prize_article, mLotteryResult.prizeName));
                    mDialogButton.setText(R.string.get);
                    break;
                case 2:
                    mDialogTitle.setText(R.string.lottery_has_prize);
                    mDialogMessage.setText(getString(R.string.lottery_prize_score, mLotteryResult.quota));
                    mDialogButton.setText(R.string.ok);
                    // The won points are added when the dialog is shown, not when the button is
                    // pressed.
                    changeScore(mLotteryResult.quota);
                    break;
                case 3:
                    mDialogTitle.setText(R.string.lottery_empty_prize);
                    mDialogMessage.setText(R.string.lottery_thinks);
                    mDialogButton.setText(R.string.ok);
                    break;
            }

            mDialog.show();
        }
    }

}
