/*
 * Shows one operation notice fetched by id, rendering its HTML body in a WebView and offering a
 * share button once the notice has loaded. onCreate reads the id, binds the views and calls
 * getInfo. A missing id closes the screen, while no network, a failed response or a request error
 * swap the content for a reload panel whose button calls getInfo again. A successful reply with no
 * notice posts a StatusRecord carrying the id and closes.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.NoticeVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NoticeResponse;
import com.aldelin.linkage.dialog.ShareDialog;
import com.aldelin.linkage.event.StatusRecord;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class OperationNoticeDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Defaults to -1 when the extra is missing; getInfo reads -1 as a deleted notice.
     */
    private long mNoticeId;
    private NoticeVo mData;

    private TextView mTitle;
    private TextView mDate;
    private ScrollView dataView;
    private LinearLayout notData;
    private TextView textError;
    private DrawableCenterTextView reloadButton;
    private WebView mWebView;

    public static void launch(Activity activity, long Id) {
        activity.startActivity(getIntent(activity, Id));
    }

    public static Intent getIntent(Context context, long id) {
        Intent intent = new Intent(context, OperationNoticeDetailActivity.class);
        intent.putExtra("notice_id", id);
        return intent;
    }

    private void processIntent(Intent intent) {
        mNoticeId = intent.getLongExtra("notice_id", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent(getIntent());
        setContentView(R.layout.activity_operation_notice_detail);
        setTitle(R.string.notice_detail);
        initView();
        getInfo(mNoticeId);
    }

    /**
     * Adds the share button to the action bar; its listener reads mData.
     */
    private void initRight() {
        addRightButton(new ActionBarHost.ActionItem(R.drawable.share_aboutus_icon, mShareListener));
    }


    private void initView() {
        dataView=(ScrollView)findViewById(R.id.sv_data);
        notData=(LinearLayout)findViewById(R.id.ll_reload);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mWebView = (WebView) findViewById(R.id.webview);
        mDate = (TextView) findViewById(R.id.tv_date);
    }

    private void getInfo(Long id) {
        if (id == -1) {
            ToastUtil.showToast(this, "该公告信息已被删除！");
            finish();
        } else {
            // The network check comes before any request, so offline users get the reload panel
            // without a call being made.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showErrorView(getString(R.string.errcode_network_unavailable));
                return;
            } else {
                ApiClient.getOperationNotice(this, id, new GatewayCallback<NoticeResponse>() {
                    @Override
                    public void onSuccess(NoticeResponse informationResponse) {
                        if (isFinishing()) return;
                        if (informationResponse.isSuccess()) {
                            mData = informationResponse.response.getModule();
                            // initData skips a null notice, and the branch below then reports that
                            // case as deleted.
                            initRight();
                            initData();
                            if (mData == null) {
                                ToastUtil.showToast(OperationNoticeDetailActivity.this, R.string.info_deleted_remind);
                                StatusRecord status = new StatusRecord();
                                // Only updateTime is set, so list screens match on the id alone
                                // while status keeps its default value.
                                status.updateTime = mNoticeId;
                                EventBus.getDefault().post(status);
                                finish();
                            }
                        } else {
                            showErrorView(informationResponse.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        showErrorView(error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Hides the content, shows the reload panel with the message and wires its button to onClick.
     * The error text and reload button are looked up again each time this runs.
     */
    private void showErrorView(String msg) {
        toastIfResumed(msg);
        dataView.setVisibility(View.GONE);
        notData.setVisibility(View.VISIBLE);
        textError=(TextView)findViewById(R.id.tv_error);
        textError.setText(msg);
        reloadButton=(DrawableCenterTextView)findViewById(R.id.btn_reload);
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Also undoes showErrorView by showing the content and hiding the reload panel again, which
     * matters after a successful reload.
     */
    private void initData() {
        if (mData != null) {
            dataView.setVisibility(View.VISIBLE);
            notData.setVisibility(View.GONE);
            mTitle.setText(mData.title);
            WebSettings webSettings=mWebView.getSettings();
            // JavaScript is turned on for the body, which is loaded as UTF-8 HTML with no base
            // URL.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            mWebView.loadDataWithBaseURL(null,mData.contentText
                    , "text/html", "utf-8", null);
            // publishDate is treated as milliseconds since the epoch, as java.util.Date expects.
            mDate.setText(DateFormatUtil.DATE_FORMAT.format(new Date(mData.publishDate)));
        }
    }
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Passes the notice's share URL, title, list text and id as a string, with the tag
            // "notice".
            new ShareDialog(OperationNoticeDetailActivity.this,
                    mData.shareUrl,
                    mData.title
                    , mData.listContentText
                    , Long.toString(mData.id)
                    ,
                    null, "notice").show4();

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the reload button is handled; it repeats the whole load, including the network
            // check.
            case R.id.btn_reload:
                getInfo(mNoticeId);
        }
    }
}
