/*
 * Shows an explanation page in a WebView, or an error panel with a reload button when the device
 * has no network. initView enables JavaScript and starts loadData, which checks connectivity
 * before loading the readme URL. Without a network, showErrorView fills the panel and shows a
 * toast. The reload button calls loadData again, which hides the panel once a network is
 * available.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

public class DataCenterExplainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * These three views are filled by the view binder's bind and are used as soon as loadData
     * first runs.
     */
    @Bind(R.id.ll_reload) LinearLayout lay_loading_error;
    @Bind(R.id.tv_error) TextView textError;
    @Bind(R.id.btn_reload) DrawableCenterTextView reloadButton;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_data_center_webview);
        setTitle(getString(R.string.str_sign_in_explain));
        initView();
    }

    private void initView(){
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loadData();
    }

    private void showErrorView(String error) {
        toastIfResumed(error);
        lay_loading_error.setVisibility(View.VISIBLE);
        textError.setText(error);
        reloadButton.setVisibility(View.VISIBLE);
        // This replaces the debouncing listener set by the binder, so later taps go straight to
        // onClick with no debounce.
        reloadButton.setOnClickListener(this);
    }

    private void loadData() {
        // Connectivity is checked only at call time; a page that later fails to load does not
        // bring up this panel.
        if (NetworkUtils.isNetworkAvailable(this)) {
            lay_loading_error.setVisibility(View.GONE);
            mWebView.loadUrl(ApiClient.readmeHelpUrl);
        } else {
            showErrorView(getString(R.string.errcode_network_unavailable));
        }
    }

    @OnClick(R.id.btn_reload)
    @Override public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_reload:
                loadData();
                break;
        }
    }
}
