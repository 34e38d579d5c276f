/*
 * Shows an organisation's ranking page in a WebView and lets that page call back into the app.
 * initParams calls loadWebData, which builds and loads the WebView when the network is available,
 * or otherwise shows the error panel, whose reload button runs the same check again. The page
 * comes from ApiClient.excelHelpUrl. Links with the same scheme and authority load in place, as do
 * file URLs under the same directory, and all others go to an outside viewer. The JavaScript
 * bridge hands the page orgStr and opens child rank fragments or the chart screen, and the
 * progress dialog shown at load closes when the page finishes or fails.
 */
package com.aldelin.linkage.ui.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.ui.activity.DataCenterChartActivity;
import com.aldelin.linkage.ui.activity.DataCenterRankActivity;
import com.aldelin.linkage.ui.base.BaseFragment;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DataCenterRankFragment extends BaseFragment {
    private WebView mWebView;
    private ProgressDialog dialog = null;
    private String orgStr;
    private String orgName;
    private final static String ORGSTR = "orgStr";
    private final static String ORGNAME = "orgName";
    private int titleType;
    @Bind(R.id.btn_reload)
    DrawableCenterTextView reloadButton;
    @Bind(R.id.tv_error)
    TextView textError;
    @Bind(R.id.ll_reload)
    LinearLayout lay_loading_error;

    /**
     * Create the fragment through this factory, since onCreate reads both strings back from this
     * arguments bundle, which would otherwise be null.
     */
    public static DataCenterRankFragment newInstance(String orgStr, String orgName) {
        DataCenterRankFragment fragment = new DataCenterRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ORGSTR, orgStr);
        bundle.putString(ORGNAME, orgName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        orgStr = bundle.getString(ORGSTR);
        orgName = bundle.getString(ORGNAME);
    }


    /**
     * Needs a DataCenterRankActivity host and a non-null orgName; the title gets the name
     * shortened by updataArea.
     */
    @Override
    public void onResume() {
        ((DataCenterRankActivity) getActivity())
                .setPageTitle(updataArea(orgName.trim()));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy makes a repeated call skip this step.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void initParams() {
        loadWebData();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_data_center_webview;
    }

    /**
     * Runs only when loadWebData finds the network up; it configures the WebView, shows the
     * progress dialog, then loads the rank page and attaches the bridge and clients.
     */
    private void initView(View contentView) {
        mWebView = (WebView) contentView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // From API 16 the setter is public; on older versions the same method is looked up by
        // reflection, and any lookup or call failure is only printed, leaving the platform default
        // in place.
        if (Build.VERSION.SDK_INT >= 16) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method m = mWebView.getSettings().getClass()
                        .getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                if (m != null) {
                    m.invoke(mWebView.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mWebView.setVisibility(View.VISIBLE);
        lay_loading_error.setVisibility(View.GONE);
        // Stays up until one of RankWebViewClient's finish or error callbacks calls dismissDialog.
        dialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        mWebView.loadUrl(ApiClient.excelHelpUrl);
        mWebView.reload();
        JsBridge jsBridge = new JsBridge(getActivity());
        // Page script reaches JsBridge under the name JSInterface.
        mWebView.addJavascriptInterface(jsBridge, "JSInterface");
        mWebView.setWebViewClient(new RankWebViewClient());
        mWebView.setWebChromeClient(new RankChromeClient());
    }


    private class RankChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    private class RankWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isRankPageUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        private boolean isRankPageUrl(String url) {
            if (url == null || ApiClient.excelHelpUrl == null) {
                return false;
            }
            Uri base = Uri.parse(ApiClient.excelHelpUrl);
            Uri target = Uri.parse(url);
            if (!TextUtils.equals(base.getScheme(), target.getScheme())
                    || !TextUtils.equals(base.getAuthority(), target.getAuthority())) {
                return false;
            }
            if ("file".equalsIgnoreCase(base.getScheme())) {
                String basePath = base.getPath();
                String targetPath = target.getPath();
                if (basePath == null || targetPath == null || targetPath.contains("..")) {
                    return false;
                }
                String baseDir = basePath.substring(0, basePath.lastIndexOf('/') + 1);
                return targetPath.startsWith(baseDir);
            }
            return true;
        }

        /**
         * Both error overloads only close the progress dialog; neither shows the error panel.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            dismissDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissDialog();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissDialog();
            super.onPageFinished(view, url);
        }
    }

    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Called from page script; asks the host DataCenterRankActivity to open another rank
         * fragment for the given orgStr, passing 0 and the name shortened by updataArea.
         */
        @JavascriptInterface
        public void open_child_page(String orgStr, String orgName) {
            ((DataCenterRankActivity) getActivity())
                    .OpenRankFragment(0, orgStr, updataArea(orgName));
        }

        /**
         * Hands the page the orgStr argument this fragment was created with.
         */
        @JavascriptInterface
        public String getVarStr() {
            return orgStr;
        }

        /**
         * Opens the chart screen with the page's categories as rankStr, the rank name as
         * catogeryName, and this fragment's full, unshortened orgName.
         */
        @JavascriptInterface
        public void open_chart_page(String categorys, String rankName) {
            Intent intent = new Intent(getActivity(), DataCenterChartActivity.class);
            intent.putExtra("rankStr", categorys);
            intent.putExtra("orgName", orgName);
            intent.putExtra("catogeryName", rankName);

            startActivity(intent);
        }
    }

    private void loadWebData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The network is checked only here; a connection lost after this point reaches the
            // WebView error callbacks instead.
            initView(rootView);
        } else {
            showErrorView(getString(R.string.errcode_network_unavailable));
        }
    }

    /**
     * Shows the error panel with the message, which is also toasted when the fragment is resumed;
     * each call replaces the reload listener with one that reruns loadWebData.
     */
    private void showErrorView(String errorMsg) {
        toastIfResumed(errorMsg);
        lay_loading_error.setVisibility(View.VISIBLE);
        textError.setText(errorMsg);
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebData();
            }
        });
    }

    private void dismissDialog() {
        // dialog stays null until initView first runs, so this guard covers calls made before any
        // load.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Names longer than five characters keep their first four plus an ellipsis: a nine-character
     * name becomes four characters and "...", a five-character one stays whole, and a null name
     * throws.
     */
    private String updataArea(String areaName) {
        return areaName.length() > 5 ? areaName.substring(0, 4) + "..." : areaName;
    }
}
