/*
 * Hosts a WebView page whose URL, title, share values and flags arrive as intent extras. The
 * launch overloads pack these extras. initData reads them back from the saved state or the intent,
 * and onSaveInstanceState writes the same keys so a recreated activity restores them. onCreate
 * sets up the WebView, then picks one of three things to show: an empty-page placeholder, the URL
 * with session or invite-code parameters appended, or the plain URL. Resume and pause time the
 * visit for pages opened from a service entry, and back steps through web history before leaving.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.dialog.ShareDialog;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;

/**
 * 浏览器界面.
 *
 */
public class BrowserActivity extends ActionBarActivity {

    private String mTitle;
    private String mUrl;
    private String mShareUrl;
    private String mShareContent;
    private WebView mWebView;
    /**
     * Set in onResume; onPause subtracts it from the current time to get the stay duration.
     */
    private long mResumeTime;
    /**
     * Is -1 when the caller gives none. With value 1 plus mNeedSession, session parameters are
     * added to the loaded URL. With value 4, an invite-code parameter is added to both the loaded
     * and the shared URL.
     */
    private int mJumpType;
    private boolean mNeedSession;
    private boolean mFromService;

    public static void launch(Activity activity, String title, String url) {
        // The shortest form uses jump type -1 and no share values, so no share button appears and
        // mUrl loads unchanged.
        launch(activity, -1, title, url, null, null, false, false);
    }

    public static void launch(Activity activity, int jumpType, String title, String url, String shareUrl,
                              String shareContent, boolean needSession) {
        // Same as the full form with fromService false, so onPause records no stay time.
        launch(activity, jumpType, title, url, shareUrl, shareContent, needSession, false);
    }

    public static void launch(Activity activity, int jumpType, String title, String url, String shareUrl,
                              String shareContent, boolean needSession, boolean fromService) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        // These keys must match the ones read in initData and written in onSaveInstanceState.
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("needSession", needSession);
        intent.putExtra("fromService", fromService);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Must run first, because the title, the share button and the URL choice below all read
        // the fields it fills.
        initData(getIntent(), savedInstanceState);

        // The left action bar button goes through onBackPressed, so it also steps back through web
        // history first.
        getActionBarHost().getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        //显示分享按钮
        if (!TextUtils.isEmpty(mShareUrl)) {
            // The share button appears only when a share URL was passed in.
            addRightButton(new ActionBarHost.ActionItem(R.drawable.share_aboutus_icon, mShareListener));
        }

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        //启用定位相关属性
        webSettings.setDatabaseEnabled(true);
        // Geolocation permission data is kept in the app's private "database" directory, which
        // getDir creates if it is absent.
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                askForGeolocation(BrowserActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        //适配为空页面
        if (TextUtils.isEmpty(mUrl)) {
            // With no URL nothing is loaded. Instead, a no-data view sized to the full display
            // width and height is added as a child of the WebView.
            View view = LayoutInflater.from(this).inflate(R.layout.item_empty_center, null);
            TextView errorText = (TextView) view.findViewById(R.id.tv_error);
            errorText.setText(R.string.lazy_refresh_no_data_area);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_no_data);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                errorText.setCompoundDrawables(null, drawable, null, null);
            }
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            mWebView.addView(view, width, height);
        } else if (mNeedSession && mJumpType == 1 && user.isLogin()) {
            String url = mUrl;
            if (mUrl.indexOf("?") <= 0) {
                url += "?";
            } else {
                url += "&";
            }
            // The string resource is a format filled with the session id and the nickname.
            url += getString(R.string.home_active_url, user.getSid(), user.getNickName());
            mWebView.loadUrl(url);
        } else if (mJumpType == 4 && user.isLogin()) {
            String url = mUrl;
            if (mUrl.indexOf("?") <= 0) {
                url += "?";
            } else {
                url += "&";
            }
            url += getString(R.string.home_active_user_url, user.getInviteCode());
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl(mUrl);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each followed link itself instead of
                // handing it to another app.
                return false;
            }
        });
    }

    private void initData(Intent intent, Bundle savedInstanceState) {
        /**该页面目前有两种调用场景，一种外部调用，一种手机系统调用（如系统内存较少时），此处做兼容**/
        if (savedInstanceState != null) {//android切换page或锁屏后
            mJumpType = savedInstanceState.getInt("jumpType", -1);
            mTitle = savedInstanceState.getString("title");
            mUrl = savedInstanceState.getString("url");
            mShareUrl = savedInstanceState.getString("shareUrl");
            mShareContent = savedInstanceState.getString("shareContent");
            mNeedSession = savedInstanceState.getBoolean("needSession", false);
            mFromService = savedInstanceState.getBoolean("fromService", false);
        } else if (intent != null) {
            mJumpType = intent.getIntExtra("jumpType", -1);
            mTitle = intent.getStringExtra("title");
            mUrl = intent.getStringExtra("url");
            mShareUrl = intent.getStringExtra("shareUrl");
            mShareContent = intent.getStringExtra("shareContent");
            mNeedSession = intent.getBooleanExtra("needSession", false);
            mFromService = intent.getBooleanExtra("fromService", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the timer, so a pause measures only the latest visible stretch.
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        //只统计从服务入口打开的页面停留时长
        if (mFromService) {
            // The stay time is in milliseconds, cast to int. For example, resuming at 1000 and
            // pausing at 91000 gives 90000.
            AnalyticsUtil.trackEventValue(this, "EVENT_CALC_SERVICE", (int) (System.currentTimeMillis() - mResumeTime));
        }
    }

    @Override
    public void onBackPressed() {
        //网页自己有长度的话，回退一层
        if (mWebView.canGoBack()) {
            // Back first pops the page's own history, and the activity closes only once there is
            // nothing left to go back to.
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 退出时停止网页加载.
     */
    @Override
    public void finish() {
        super.finish();
        // Null-checked because the field is assigned only partway through onCreate.
        if (mWebView != null) mWebView.stopLoading();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the launch extras, so initData reads either source the same way.
        outState.putInt("jumpType", mJumpType);
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
        outState.putString("shareUrl", mShareUrl);
        outState.putString("shareContent", mShareContent);
        outState.putBoolean("needSession", mNeedSession);
        outState.putBoolean("fromService", mFromService);
    }

    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareDialog shareDialog = null;
            if (TextUtils.isEmpty(mShareUrl)) {
                // With no share URL the page URL is shared instead, and the share content falls
                // back to that URL when empty.
                shareDialog = new ShareDialog(BrowserActivity.this, mUrl, mTitle, TextUtils.isEmpty(mShareContent) ? mUrl : mShareContent, null, null, "browser");
            } else {
                if (mJumpType == 4) {
                    // For type 4, the invite-code parameter is joined to the share URL with "?" or
                    // "&", the same way as for the loaded URL.
                    String shareUrl = mShareUrl;
                    if (shareUrl.indexOf("?") <= 0) {
                        shareUrl += "?";
                    } else {
                        shareUrl += "&";
                    }
                    shareUrl += getString(R.string.home_active_user_url, user.getInviteCode());
                    shareDialog = new ShareDialog(BrowserActivity.this, shareUrl, mTitle, TextUtils.isEmpty(mShareContent) ? shareUrl : mShareContent, null, null, "browser");
                } else {
                    // The share content falls back to the share URL itself when no text was given.
                    shareDialog = new ShareDialog(BrowserActivity.this, mShareUrl, mTitle, TextUtils.isEmpty(mShareContent) ? mShareUrl : mShareContent, null, null, "browser");
                }
            }
            shareDialog.show4();
        }
    };

    /** Asks the user whether the page may have the device's location, and answers the page. */
    static void askForGeolocation(Activity activity, final String origin,
            final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(origin)
                .setMessage("是否允许该网页获取您的位置？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last argument false means the answer is not retained, so the page is
                        // asked again next time.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog counts as a refusal, so the page always gets an
                        // answer.
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }
}
