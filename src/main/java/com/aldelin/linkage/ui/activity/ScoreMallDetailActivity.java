/*
 * Shows one points-mall item, fetched by the id passed through launch, and leads on to the
 * purchase screen for it. onCreate reads the id and binds the views; getInfo then either closes
 * the screen when no id was given or requests the item. A success stores the item in data and
 * initData fills the views, while any failure goes to showErrorView. The error panel's reload
 * button calls getInfo again with the same id, and the submit button acts only once data has
 * loaded.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.response.CommodityResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

public class ScoreMallDetailActivity extends ActionBarActivity implements
        View.OnClickListener {

    /**
     * Item id from the launch intent; it is -1 when the "id" extra is missing, which getInfo
     * treats as a deleted item.
     */
    private long mCommodityId;
    /**
     * The loaded item; null until a request succeeds, which is why onClick and initData both check
     * it.
     */
    private CommodityVo data;

    /************************* 变量 **************************/
    private ScrollView dataView;//数据
    private LinearLayout notData;//无数据
    private TextView textError;//错误信息
    private DrawableCenterTextView reloadButton;//重试按钮

    private RemoteImageView imageView;
    private TextView tv_type;
    private TextView tv_integral;
    private TextView tv_exchange;
    private TextView tv_stock;
    private TextView tv_details;
    private TextView mSubmit;

    /**
     * Stores the id under the "id" key that onCreate reads back with getLongExtra.
     */
    public static void launch(Activity activity, long commodityId) {
        Intent intent = new Intent(activity, ScoreMallDetailActivity.class);
        intent.putExtra("id", commodityId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        // Read before the layout is set, but used only after initView, so getInfo's error path has
        // bound views to write into.
        mCommodityId = getIntent().getLongExtra("id", -1);
        setContentView(R.layout.activity_score_mall_detail);
        setTitle(R.string.score_gift_detail);
        initView();
        getInfo(mCommodityId);
    }

    private void initView() {
        dataView = (ScrollView) findViewById(R.id.sv_data);
        notData = (LinearLayout) findViewById(R.id.ll_reload);

        imageView = (RemoteImageView) findViewById(R.id.imageView);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        tv_stock = (TextView) findViewById(R.id.tv_stock);
        tv_details = (TextView) findViewById(R.id.tv_details);
        mSubmit = (TextView) findViewById(R.id.tv_submit);
        mSubmit.setOnClickListener(this);
    }

    /**
     * The boxed id is unboxed for the -1 comparison, so an id such as 42 goes on to the network
     * check and the request. With no network the error panel appears and nothing is requested; a
     * later reload repeats the same checks.
     */
    private void getInfo(Long mCommodityId) {
        if (mCommodityId == -1) {
            ToastUtil.showToast(this, getResources().getString(R.string.score_infor_delete));
            finish();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showErrorView(getString(R.string.errcode_network_unavailable));
                return;
            }
            ApiClient.getGoodsConfiguration(this, mCommodityId, new GatewayCallback<CommodityResponse>() {
                @Override
                public void onSuccess(CommodityResponse response) {
                    // A reply that arrives after the activity has begun finishing is ignored.
                    if (isFinishing()) {
                        return;
                    }
                    if (response.isSuccess()) {
                        data = response.response.getModule();
                        initData();
                    } else {
                        showErrorView(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError errorInfo) {
                    super.onError(errorInfo);
                    /** 请求失败 */
                    showErrorView(errorInfo.getMessage());
                }
            });
        }

    }

    /**
     * 显示错误页面
     *
     * @param msg 错误信息
     */
    private void showErrorView(String msg) {
        // Replaces the scroll content with the error panel, writes the message into it and shows
        // the reload button, which is wired to this activity; both views are looked up on every
        // call instead of in initView.
        toastIfResumed(msg);
        dataView.setVisibility(View.GONE);
        notData.setVisibility(View.VISIBLE);
        textError = (TextView) findViewById(R.id.tv_error);
        textError.setText(msg);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Makes the data view visible again, which also hides an earlier error panel after a
     * successful reload. A missing image URL falls back to the loading placeholder, and a missing
     * name or description gets fixed fallback text; points, exchanged count and stock are
     * formatted into string resources.
     */
    private void initData() {
        if (data != null) {

            dataView.setVisibility(View.VISIBLE);
            notData.setVisibility(View.GONE);
            if (data.androidGoodsUrl != null) {
                imageView.setImageUri(data.androidGoodsUrl);
            } else {
                imageView.setImageResource(R.drawable.custom_default_image_loading);
            }
            tv_type.setText(data.goodsName != null ? data.goodsName : "无商品名");
            tv_integral.setText(getString(R.string.score_points, String.valueOf(data.exchangePoints)));
            tv_exchange.setText(getString(R.string.score_has_exchange_num, String.valueOf(data.hasExchangeNum)));
            tv_stock.setText(getString(R.string.score_goods_num, String.valueOf(data.goodsNum)));
            tv_details.setText(data.goodsDetails != null ? data.goodsDetails : "无商品简介");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // A tap before the item has loaded does nothing; once it has, the item id is
                // passed on with null as the second argument.
                if (data != null) {
                    ScoreMallPurchaseDetailActivity.launch(this, data.id, null);
                }
                break;

            case R.id.btn_reload:
                // Retries with the id from the intent; the error panel stays up until a success
                // reaches initData.
                getInfo(mCommodityId);
                break;
        }
    }

}
