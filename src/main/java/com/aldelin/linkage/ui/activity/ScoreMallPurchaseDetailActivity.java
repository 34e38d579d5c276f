/*
 * Shows one points-mall item and exchanges it for points. The intent supplies the item id and an
 * optional activity number. The item is fetched, and the user's point total is read from the
 * cached rank, which is loaded once if missing. For goodsType 1 a stepper sets the quantity; on
 * confirm the stock and points are checked, then the exchange is either submitted here (type 1
 * with shippingMethod 0) or handed to IdInformationActivity. A direct success deducts the points
 * locally, posts CheckedFlag so the list reloads, opens the success screen and finishes.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.response.CommodityResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.event.CheckedFlag;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

import org.greenrobot.eventbus.EventBus;

public class ScoreMallPurchaseDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * -1 when the intent carries no id; getInfo treats that as a deleted item and closes.
     */
    private long mCommodityId;
    private String mActivityNo;
    private CommodityVo data;
    private ScrollView mDataView;
    private LinearLayout mNotData;
    private RemoteImageView mImageView;
    private TextView mTextType;
    private TextView mIntegral;
    private LinearLayout mGoods;
    private LinearLayout mCard;
    private ImageView mImageJian;
    private TextView mNumber;
    private ImageView mPlus;
    private Button mOk;
    private TextView mAllIntegral;
    private TextView mDetails;
    private DrawableCenterTextView mReloadButton;
    private TextView mTextError;
    /**
     * Quantity read back from mNumber's text on each click, so the displayed text is the source of
     * truth.
     */
    private long number;
    private long totalScore;
    /**
     * Stays -1 until a rank is available; any positive total then exceeds it, and confirming shows
     * the low-score toast.
     */
    private int mScore = -1;

    public static void launch(Activity ctx, long commodityId, String activityNo) {
        Intent intent = new Intent(ctx, ScoreMallPurchaseDetailActivity.class);
        intent.putExtra("id", commodityId);
        // The extra is omitted when null, so processIntent reads null for mActivityNo.
        if (activityNo != null) {
            intent.putExtra("activity_no", activityNo);
        }
        ctx.startActivity(intent);
    }

    private void processIntent(Intent intent) {
        mCommodityId = intent.getLongExtra("id", -1);
        mActivityNo = intent.getStringExtra("activity_no");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setContentView(R.layout.activity_score_mall_purchase_detail);
        setTitle(R.string.score_gift_detail);
        initView();
        getInfo(mCommodityId);
        // true allows one rank request if no rank is cached yet.
        loadScore(true);
    }

    private void initView() {
        mDataView = (ScrollView)findViewById(R.id.sv_data);
        mNotData = (LinearLayout)findViewById(R.id.ll_reload);
        mGoods = (LinearLayout)findViewById(R.id.ll_goods);
        mCard = (LinearLayout)findViewById(R.id.ll_card);
        mImageView = (RemoteImageView)findViewById(R.id.imageView);
        mTextType = (TextView)findViewById(R.id.tv_type);
        mIntegral = (TextView)findViewById(R.id.tv_integral);
        mImageJian = (ImageView)findViewById(R.id.iv_jian);
        mNumber = (TextView)findViewById(R.id.tv_number);
        mPlus = (ImageView)findViewById(R.id.iv_plus);
        mAllIntegral = (TextView)findViewById(R.id.tv_all_integral);
        mDetails = (TextView)findViewById(R.id.tv_details);
        mOk = (Button)findViewById(R.id.bt_ok);
        mImageJian.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    private void getInfo(Long id) {
        // id is a boxed Long here and is unboxed for the comparison with -1.
        if (id == -1) {
            ToastUtil.showToast(this, getResources().getString(R.string.score_infor_delete));
            finish();
        } else {
            // When offline, the error view is shown without sending a request.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showErrorView(getString(R.string.errcode_network_unavailable));
                return;
            }
            ApiClient.getGoodsConfiguration(this, id, new GatewayCallback<CommodityResponse>() {

                @Override
                public void onSuccess(CommodityResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess()) {
                            data = response.response.getModule();
                            initData();
                        } else {
                            showErrorView(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    showErrorView(error.getErrorMessage());
                }
            });
        }
    }

    private void showErrorView(String errorMsg) {
        toastIfResumed(errorMsg);
        mDataView.setVisibility(View.GONE);
        mNotData.setVisibility(View.VISIBLE);
        // The error views are looked up on each failure; the reload button's click runs getInfo
        // again.
        mTextError = (TextView)findViewById(R.id.tv_error);
        mTextError.setText(errorMsg);
        mReloadButton = (DrawableCenterTextView)findViewById(R.id.btn_reload);
        mReloadButton.setVisibility(View.VISIBLE);
        mReloadButton.setOnClickListener(this);
    }

    private void loadScore(final boolean reLoad) {
        Rank rank = App.getApplication().getRank();
        if (rank != null) {
            mScore = rank.pointsStatistics.sumPoints;
        }
        // Only a call with reLoad true and no cached rank sends a request. Its callback calls
        // loadScore(false), which re-reads the cache without requesting again, so an empty result
        // cannot loop.
        boolean needLoad = reLoad && rank == null;
        if (needLoad) {
            App.getApplication().loadRankAndScore(null, new GatewayCallback<RankResponse>() {

                @Override
                public void onSuccess(RankResponse response) {
                    loadScore(false);
                }
            });
        }
    }

    private void initData() {
        if (data != null) {
            mDataView.setVisibility(View.VISIBLE);
            mNotData.setVisibility(View.GONE);
            if (data.androidThumbnailImgUrl != null) {
                mImageView.setImageUri(data.androidThumbnailImgUrl);
            } else {
                mImageView.setImageResource(R.drawable.custom_default_image_loading);
            }
            mTextType.setText(data.goodsName != null ? data.goodsName : "无商品名");
            mIntegral.setText(getString(R.string.score_points, String.valueOf(data.exchangePoints)));
            // goodsType 1 shows the quantity stepper starting at 1, with the total equal to
            // exchangePoints; other types show the card with the profile text.
            if (data.goodsType == 1) {
                mGoods.setVisibility(View.VISIBLE);
                mCard.setVisibility(View.GONE);
                mNumber.setText("1");
                mAllIntegral.setText(getString(R.string.score_points, String.valueOf(data.exchangePoints)));
            } else {
                mGoods.setVisibility(View.GONE);
                mCard.setVisibility(View.VISIBLE);
                mDetails.setText(data.goodsProfile != null ? data.goodsProfile : "暂无详情");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // After a reload click the method continues, but the id matches none of the later
        // branches.
        if (id == R.id.btn_reload) {
            getInfo(mCommodityId);
        }
        if (data != null) {
            // Type 1 parses the quantity from the stepper text; other types always use 1.
            number = data.goodsType == 1 ? Long.parseLong(mNumber.getText().toString()) : 1;
            if (id == R.id.iv_jian) {
                // The quantity never drops below 1.
                if (number > 1) {
                    number--;
                }
                mNumber.setText(Long.toString(number));
                mAllIntegral.setText(getString(R.string.score_points, String.valueOf(data.exchangePoints * number)));
            } else if (id == R.id.iv_plus) {
                // No upper bound here; stock is checked only on confirm.
                number++;
                mNumber.setText(Long.toString(number));
                mAllIntegral.setText(getString(R.string.score_points, String.valueOf(data.exchangePoints * number)));
            } else if (id == R.id.bt_ok) {
                // Total points for the exchange; e.g. exchangePoints 120 and quantity 3 give 360,
                // which is compared with mScore.
                totalScore = data.goodsType == 1 ? data.exchangePoints * number : data.exchangePoints;
                // Needs positive stock of at least the quantity; e.g. stock 2 with quantity 3
                // shows the low-stock toast.
                if (data.goodsNum > 0 && data.goodsNum >= number) {
                    if (totalScore > mScore) {
                        ToastUtil.showToast(this, getResources().getString(R.string.score_low_score));
                    } else {
                        // Type 1 with shippingMethod 0 is submitted directly; every other case
                        // continues in IdInformationActivity with "mall", the item, the activity
                        // number and the quantity.
                        if (data.goodsType == 1 && data.shippingMethod == 0) {
                            addExchangeGoods();
                        } else {
                            IdInformationActivity.launchScore(this, "mall", data, mActivityNo, number);
                        }
                    }
                } else {
                    ToastUtil.showToast(this, getResources().getString(R.string.score_low_stocks));
                }
            }
        }
    }

    private void addExchangeGoods() {
        // Submits the exchange with the user's name, id and mobile, the item, totalScore, the
        // department, the quantity, and zeros or nulls for the remaining fields.
        ApiClient.addExchangeRecord(this, user.getNickName(), Long.parseLong(user.getId()), user.getMobile(), data.goodsName, data.goodsType, totalScore,
                App.getApplication().getAreaSpecialEntity().departmentNo,
                App.getApplication().getAreaSpecialEntity().orgName, number, data.id,
                data.goodsNo, 0, 0,
                null, null, null,0,
                null, null, null,
                new GatewayCallback<CommodityResponse>() {

                    @Override
                    public void onSuccess(CommodityResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                CommodityVo commodityVo = response.response.getModule();
                                ToastUtil.showToast(ScoreMallPurchaseDetailActivity.this, getResources().getString(R.string.score_success));
                                // Deducts the spent points from the app-wide score, cast to int.
                                App.getApplication().changeScore(-(int)totalScore);
                                CheckedFlag flag = new CheckedFlag();
                                flag.checked = true;
                                // Tells ScoreMallListActivity to reload its prompt and goods on
                                // its next resume.
                                EventBus.getDefault().post(flag);
                                ScoreMallSuccessActivity.launch(ScoreMallPurchaseDetailActivity.this, "mall",
                                        commodityVo.exchangeOverDate, commodityVo.goodsType,
                                        commodityVo.shippingMethod, commodityVo.exchangeCode, -1);
                                // Finishes after starting the success screen, so back navigation
                                // skips this page.
                                finish();
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMessage());
                    }
                });
    }
}
