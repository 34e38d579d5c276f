/*
 * Shows the gold mall page in a WebView with JavaScript on, which is the whole content view. A
 * non-empty "url" extra is loaded at once. Otherwise, when the network is up, the mall address is
 * fetched from the server and loaded from the reply's module. Any failure becomes a toast that
 * appears only while the activity is resumed. Back walks the WebView's history before the activity
 * closes.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.StringResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

/**
 * 金币商城页面：打开传入的地址（extra "url"），没有地址时先向服务端取商城地址。
 */
public class CreditActivity extends ActionBarActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links open inside this WebView instead of being
        // handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        setTitle(R.string.gold_mall);

        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.jumpDuibaShoppingMall(this, new GatewayCallback<StringResponse>() {
                @Override
                public void onSuccess(StringResponse response) {
                    // A reply that arrives but reports failure shows the server's message and
                    // loads nothing.
                    if (response.isSuccess()) {
                        mWebView.loadUrl(response.response.getModule());
                    } else {
                        toastIfResumed(response.getErrorMessage());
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

    @Override
    public void onBackPressed() {
        // Back pages through the mall's history first; only at its first page does the activity
        // itself close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
