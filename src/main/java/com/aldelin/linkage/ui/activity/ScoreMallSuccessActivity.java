/*
 * Shows the result screen after a points-mall exchange or a lottery draw, built from intent extras
 * that launch writes and processIntent reads back. onCreate reads the extras, binds the views,
 * takes the points total from the application's cached rank and then sets labels and hints in
 * initData, which depends on the extras and the score already being read. The type extra chooses
 * which record screen and which "continue" screen the two buttons open, and where the back key
 * goes. For lottery results the lottery id is posted on the event bus just before the lottery
 * record list starts.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.event.IdHolder;
import com.aldelin.linkage.ui.base.ActionBarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 积分商城成功页面
 */
public class ScoreMallSuccessActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView mCheck;
    private TextView mResidueScore;
    private TextView mResult;
    private TextView mCode;
    private TextView mCareful;
    private TextView mContinue;

    // 区分是兑换记录还是抽奖记录: mType = mall 表示兑换记录, mType = lottery 表示抽奖记录
    private String mType;
    /**
     * Only 0 and 1 are checked in initData; -1 when the extra is missing.
     */
    private int mShippingMethod;

    /**
     * Stays -1 until a cached rank supplies the points total, and initData shows whatever value it
     * holds at that moment.
     */
    private int mScore = -1;
    public String mExchangeCode;
    private long mLotteryId;
    private String mExchangeOverDate;
    private int mGoodsType;

    /**
     * Null strings are left out of the intent, so processIntent reads them back as null; the three
     * numbers are always written. Keys must match those read in processIntent.
     */
    public static void launch(Activity activity, String type, String exchange_over_date,
            int goods_type, int shipping_method, String exchange_code, long lottery_id) {
        Intent intent = new Intent(activity, ScoreMallSuccessActivity.class);
        if (type != null) {
            intent.putExtra("exchange_type", type);
        }
        if (exchange_over_date != null) {
            intent.putExtra("exchange_over_date", exchange_over_date);
        }
        if (exchange_code != null) {
            intent.putExtra("exchange_code", exchange_code);
        }
        intent.putExtra("goods_type", goods_type);
        intent.putExtra("shipping_method", shipping_method);
        intent.putExtra("lottery_id", lottery_id);
        activity.startActivity(intent);
    }

    private void processIntent(Intent intent) {
        mType = intent.getStringExtra("exchange_type");
        mExchangeOverDate = intent.getStringExtra("exchange_over_date");
        // A missing number extra becomes -1, which matches no branch in initData, so the result
        // views keep their layout defaults.
        mShippingMethod = intent.getIntExtra("shipping_method", -1);
        mExchangeCode = intent.getStringExtra("exchange_code");
        mGoodsType = intent.getIntExtra("goods_type", -1);
        mLotteryId = intent.getLongExtra("lottery_id", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setTitle(R.string.order_confirm);
        setContentView(R.layout.activity_score_mall_success);

        initView();
        // Runs before initData so mScore already holds the cached total when the score text is
        // set.
        loadScore(true);
        initData();
    }

    private void initView() {
        mResult = (TextView) findViewById(R.id.tv_result);
        mCode = (TextView) findViewById(R.id.tv_code);
        mCareful = (TextView) findViewById(R.id.tv_be_careful);
        mResidueScore = (TextView) findViewById(R.id.tv_score);
        mCheck = (TextView) findViewById(R.id.tv_check);
        mContinue = (TextView) findViewById(R.id.tv_continue_to_exchange);
        mCheck.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    /**
     * Reads the cached rank. If there is none and force is set, it asks the application to load it
     * and calls itself again with force false on success, so a second miss does not start another
     * load.
     */
    private void loadScore(boolean force) {
        Rank rank = App.getApplication().getRank();
        if (rank != null) {
            mScore = rank.pointsStatistics.sumPoints;
        }
        // Checked after the read so a cached rank never triggers a network load.
        if (force && rank == null) {
            App.getApplication().loadRankAndScore(null, new GatewayCallback<RankResponse>() {

                @Override
                public void onSuccess(RankResponse response) {
                    loadScore(false);
                }
            });
        }
    }

    private void initData() {
        // 兑换记录和抽奖记录两个页面的展示元素相同, 通过mType区分变更内容
        if (mType.equals("mall")) {
            mCheck.setText(R.string.exchange_record);
            mContinue.setText(R.string.score_buy_gift_again);
        } else if (mType.equals("lottery")) {
            mCheck.setText(R.string.draw_record);
            mContinue.setText(R.string.draw_continue);
        }
        // 根据商品类型和配送方式显示提示
        if (mGoodsType == 0) {
            mResult.setText(R.string.score_card_success_submit);
            mCode.setVisibility(View.GONE);
            mCareful.setText(R.string.score_card_remark);
        } else if (mGoodsType == 1 && 1 == mShippingMethod) {
            mResult.setText(R.string.score_card_success_submit);
            mCode.setVisibility(View.GONE);
            mCareful.setText(R.string.score_send_remark);
        } else if (mGoodsType == 1 && mShippingMethod == 0) {
            mResult.setText(R.string.score_goods_success_submit);
            mCode.setVisibility(View.VISIBLE);
            mCode.setText(mExchangeCode);
            // mExchangeOverDate must be a decimal string of epoch milliseconds; it is formatted as
            // year-month-day in the device's default time zone.
            mCareful.setText(getString(R.string.score_receive_remark, new SimpleDateFormat(
                    "yyyy-MM-dd").format(new Date(Long.parseLong(mExchangeOverDate)))));
        }

        // Shows -1 when no rank was cached at this point.
        mResidueScore.setText(String.valueOf(mScore));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check:
                if (mType.equals("mall")) {
                    startActivity(new Intent(this, ScoreRecordActivity.class));
                } else if (mType.equals("lottery")) {
                    // The id travels on the event bus rather than as an intent extra. A plain post
                    // reaches only subscribers registered at the moment it is sent.
                    IdHolder holder = new IdHolder();
                    holder.selectedId = mLotteryId;
                    EventBus.getDefault().post(holder);
                    startActivity(new Intent(this, ScoreLotteryRecordListActivity.class));
                }
                break;
            case R.id.tv_continue_to_exchange:
                if (mType.equals("mall")) {
                    startActivity(new Intent(this, ScoreMallListActivity.class));
                } else if (mType.equals("lottery")) {
                    LotteryActivity.launchAgain(this);
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // From a lottery result, back reopens the lottery screen instead of returning to the
        // previous activity.
        if (mType.equals("lottery")) {
            LotteryActivity.launchAgain(this);
        } else {
            super.onBackPressed();
        }
    }
}
