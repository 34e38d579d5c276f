/*
 * Shows a share panel for one link and sends it to a chosen platform through the social library's
 * ShareAction, or copies it to the clipboard. Callers open it with start(), which packs URL,
 * title, content, id and type into Intent extras under the key constants. onCreate reads them back
 * with processIntent, then initData builds the final URL and share image, and only after that are
 * the buttons wired to onClick. Every share reports back through umShareListener, which shows a
 * toast for success, error or cancel.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.aldelin.linkage.R;
import com.aldelin.linkage.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareActivity extends Activity implements View.OnClickListener {
    /**
     * These keys are shared by start() and processIntent(), so a change to one side must be made
     * on both.
     */
    private static final String KEY_ID = "info_id";
    private static final String KEY_TYPE = "info_type";
    private static final String KEY_TITLE = "topic_title";
    private static final String KEY_CONTENT = "share_content";
    private static final String KEY_URL = "share_url";

    private String mUrl;
    private String mTitle;
    private String mId;
    private String mContent;
    private String mType;

    private UMImage image;

    private ClipData myClip;
    private ClipboardManager myClipboard;

    /**
     * One listener instance serves every platform button, and each callback only shows a short
     * toast; it does not close the panel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    public static void start(Activity activity, String url, String title, String content,
            String id, String type) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the window finishes the activity, acting as a dismiss.
        setFinishOnTouchOutside(true);
        // Must run before initData(), which reads mUrl, mType and mId.
        processIntent(getIntent());
        setContentView(R.layout.activity_share);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        initData();
        findViewById(R.id.share_scene).setOnClickListener(this);
        findViewById(R.id.share_friends).setOnClickListener(this);
        findViewById(R.id.wb_sina).setOnClickListener(this);
        findViewById(R.id.qq_scene).setOnClickListener(this);
        findViewById(R.id.qq_zone).setOnClickListener(this);
        findViewById(R.id.copy_link).setOnClickListener(this);
        findViewById(R.id.ll_ok).setOnClickListener(this);
    }

    private void processIntent(Intent intent) {
        // Only non-null extras overwrite a field, so any extra not passed leaves its field null.
        if (intent.getStringExtra(KEY_URL) != null) {
            mUrl = intent.getStringExtra(KEY_URL);
        }
        if (intent.getStringExtra(KEY_TITLE) != null) {
            mTitle = intent.getStringExtra(KEY_TITLE);
        }
        if (intent.getStringExtra(KEY_CONTENT) != null) {
            mContent = intent.getStringExtra(KEY_CONTENT);
        }
        if (intent.getStringExtra(KEY_ID) != null) {
            mId = intent.getStringExtra(KEY_ID);
        }
        if (intent.getStringExtra(KEY_TYPE) != null) {
            mType = intent.getStringExtra(KEY_TYPE);
        }
    }

    /**
     * Builds the shared image from the launcher icon. When mType is set, it rewrites mUrl through
     * the share_acitve_url format with the base URL, a number and mId; without a type the URL is
     * used as passed.
     */
    private void initData() {
        image = new UMImage(this, R.mipmap.ic_launcher);
        if (mType != null) {
            // The middle format argument is 0 for type "clue" and 5 for any other type.
            if (mType.equals("clue")) {
                mUrl = getString(R.string.share_acitve_url, mUrl, 0, mId);
            } else {
                mUrl = getString(R.string.share_acitve_url, mUrl, 5, mId);
            }
        }
        // Spaces are percent-encoded after formatting, so "a b" becomes "a%20b" in both shared and
        // copied links.
        mUrl = mUrl.replaceAll(" ", "%20");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_scene:
                new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image)
                        .setCallback(umShareListener).withTitle(mTitle).withText(mContent)
                        .withTargetUrl(mUrl).share();
                break;
            case R.id.share_friends:
                // Without a title, this platform uses the content text as the title.
                new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image).setCallback(umShareListener)
                        .withTitle(mTitle != null ? mTitle : mContent).withText(mContent)
                        .withTargetUrl(mUrl).share();
                break;
            case R.id.qq_scene:
                // The QQ and QZONE targets fall back to a single space when there is no title.
                new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(image)
                        .setCallback(umShareListener).withTitle(mTitle != null ? mTitle : " ")
                        .withText(mContent).withTargetUrl(mUrl).share();
                break;
            case R.id.qq_zone:
                new ShareAction(ShareActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(image)
                        .setCallback(umShareListener).withTitle(mTitle != null ? mTitle : " ")
                        .withText(mContent.trim()).withTargetUrl(mUrl).share();
                break;
            case R.id.copy_link:
                // Copies the final, formatted URL as plain text and then closes the panel.
                myClip = ClipData.newPlainText("text", mUrl);
                myClipboard.setPrimaryClip(myClip);
                ToastUtil.toast(ShareActivity.this, "复制成功");
                finish();
                break;
            case R.id.ll_ok:
                finish();
                break;
        }
    }

}
