/*
 * Shows a chart page in a WebView for one organization and category, then hands rank data from the
 * launching Intent to the page's script. onCreate reads three Intent extras and sets the title to
 * "orgName-catogeryName". initDataView then enables JavaScript, shows a progress dialog and loads
 * the chart help URL. ChartWebViewClient dismisses that dialog on either error callback or when
 * the page finishes, and on finish also calls the page's drawPie with the rank string. The
 * JsInterface bridge lets page script close the activity.
 */
package com.aldelin.linkage.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class DataCenterChartActivity extends ActionBarActivity {
    private WebView mWebView;
    private ProgressDialog dialog = null;

    /**
     * Spliced verbatim into a javascript: URL in onPageFinished, so it must already be a
     * JavaScript expression such as an array or object literal; a missing extra becomes the
     * literal null.
     */
    private String rankStr;
    private String orgName;
    private String catogeryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_data_center_webview);
        rankStr = getIntent().getStringExtra("rankStr");
        orgName = getIntent().getStringExtra("orgName");
        catogeryName = getIntent().getStringExtra("catogeryName");
        // String concatenation turns a missing extra into the text "null", so an absent category
        // shows as "orgName-null".
        setTitle(orgName + "-" + catogeryName);
        initDataView();
    }


    private void initDataView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The dialog stays up until one of ChartWebViewClient's error or finish callbacks
        // dismisses it.
        dialog = ProgressDialog.show(DataCenterChartActivity.this, null, getString(R.string.loading));
        mWebView.loadUrl(ApiClient.chartsHelpUrl);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        JsInterface jsInterface = new JsInterface(this);
        // Page script reaches the bridge under the name JSInterface, for example
        // JSInterface.open_rank_page().
        mWebView.addJavascriptInterface(jsInterface, "JSInterface");
        mWebView.setWebViewClient(new ChartWebViewClient());
        mWebView.setWebChromeClient(new ChartWebChromeClient());
    }

    public class JsInterface {
        Context context;

        JsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void open_rank_page() {
            finish();
        }

    }

    public class ChartWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every navigated URL inside this WebView rather than handing it
            // to another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Dismissing here means a failed load does not leave the spinner covering the screen.
            super.onReceivedError(view, request, error);
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (dialog != null) {
                dialog.dismiss();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // With rankStr "[3,5]" this runs javascript:drawPie('pie-charts',[3,5]); it runs again
            // after every page finish in this view.
            mWebView.loadUrl("javascript:drawPie('pie-charts'," + rankStr + ")");
            super.onPageFinished(view, url);
        }

    }

    private class ChartWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

}
