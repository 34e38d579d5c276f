/*
 * Shows a full-screen translucent dialog for a single medal and lets the user share an image of
 * it. initView builds everything at construction time and picks between two layouts. The not-have
 * layout shows the medal's dark or lit image with its description. The share layout shows the lit
 * image, a description, the area QR code and a row of platform buttons. Each platform button turns
 * topLayout into a bitmap, hands it to a Umeng ShareAction with shareListener and closes the
 * dialog. showDialog must be called to display it.
 */
package com.aldelin.linkage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.MedalEntity;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

public class MedalDialog implements View.OnClickListener {

    private TextView describeText, notHaveText;
    private Activity activity;
    User user;
    private Dialog dialog;
    private LinearLayout shareContentLayout, shareButtonLayout, topLayout;
    private RelativeLayout notHaveLayout, backgroundLayout;
    private RemoteImageView medalImage, qrCodeImage;
    private MedalEntity medal;
    private String userId;
    private View notHaveView;
    /**
     * Turns the share outcome into a toast on the activity; onStart does nothing, and onError also
     * logs the throwable's message when one is given.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if(t!=null){
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Built with no medal and no user id, so initView matches neither display case and the layout
     * keeps its default visibility and images.
     */
    public MedalDialog(Activity context) {
        this.activity = context;
        initView(context);
    }

    /**
     * @param userId      被查看资源所有者的主键
     */
    public MedalDialog(Activity context, MedalEntity medalEntity, String userId) {
        // With userId empty, medal.isHave picks the layout (0 not-have, 1 share). With userId set,
        // the not-have layout is used with the lit image, unless userId equals the logged-in
        // user's id, which switches to the share layout.
        this.activity = context;
        this.medal = medalEntity;
        this.userId = userId;
        initView(context);
    }

    /**
     * Must run after medal and userId are assigned, since the layout choice reads both; each
     * constructor calls it last.
     */
    private void initView(Context context) {
        user = App.getApplication().getCurrentUser();

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_medal, null);
        //设置最小宽度, 让dialog填充屏幕宽度
        dialogView.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        backgroundLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_background);
        medalImage = (RemoteImageView) dialogView.findViewById(R.id.iv_medal);
        // Default and error images keep a placeholder shown while the remote image loads or when
        // it fails to load.
        medalImage.setDefaultImageResource(R.drawable.medal_default);
        medalImage.setErrorImageResource(R.drawable.medal_default);
        shareContentLayout = (LinearLayout) dialogView.findViewById(R.id.ll_share_content);
        shareButtonLayout = (LinearLayout) dialogView.findViewById(R.id.ll_share_button);
        topLayout = (LinearLayout) dialogView.findViewById(R.id.ll_top);
        describeText = (TextView) dialogView.findViewById(R.id.tv_describe1);
        qrCodeImage = (RemoteImageView) dialogView.findViewById(R.id.iv_code);
        qrCodeImage.setDefaultImageResource(R.drawable.custom_ercode);
        qrCodeImage.setErrorImageResource(R.drawable.custom_ercode);
        notHaveLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_not_have);
        notHaveText = (TextView) dialogView.findViewById(R.id.tv_describe2);
        notHaveView = dialogView.findViewById(R.id.v_not_have);

        dialogView.findViewById(R.id.dialog_medal).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_content).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_wx).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_wx_friends).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_qq).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_qq_zone).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_wb).setOnClickListener(this);
        dialog.setContentView(dialogView);

        // && binds tighter than ||, so the first branch takes an empty userId with isHave 0, or
        // any non-empty userId. medal must be non-null whenever userId is set, because this branch
        // reads its fields without checking.
        if (StringUtils.isEmpty(userId) && medal != null && medal.isHave == 0
                || !StringUtils.isEmpty(userId)) {
            notHaveLayout.setVisibility(View.VISIBLE);
            shareContentLayout.setVisibility(View.GONE);
            shareButtonLayout.setVisibility(View.GONE);
            // A set userId shows the lit image on the medal background and hides the not-have
            // overlay; an empty userId keeps the dark image with the overlay visible.
            if (!StringUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(medal.medalLightImg)) {
                    // Backslashes in the stored path become forward slashes before loading, so
                    // a\b.png is requested as a/b.png.
                    medalImage.setImageUri(medal.medalLightImg.replace("\\", "/"));
                } else {
                    medalImage.setImageResource(R.drawable.medal_default);
                }
                notHaveView.setVisibility(View.GONE);
                backgroundLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.medal_bg));
            } else {
                if (!TextUtils.isEmpty(medal.medalDarkImg)) {
                    medalImage.setImageUri(medal.medalDarkImg.replace("\\", "/"));
                } else {
                    medalImage.setImageResource(R.drawable.medal_default);
                }
                notHaveView.setVisibility(View.VISIBLE);
            }
            // Overrides the not-have layout when the given userId is the logged-in user's, showing
            // the share layout with description and QR code instead.
            if (!StringUtils.isEmpty(userId) && user.isLogin() && user.getId().equals(userId)) {
                notHaveLayout.setVisibility(View.GONE);
                shareContentLayout.setVisibility(View.VISIBLE);
                shareButtonLayout.setVisibility(View.VISIBLE);
                describeText.setText(!TextUtils.isEmpty(medal.description) ? medal.description : "");
                if (!TextUtils.isEmpty(App.getApplication().getAreaSpecialEntity().qRCode)) {
                    qrCodeImage.setImageUri(App.getApplication().getAreaSpecialEntity().qRCode);
                } else {
                    qrCodeImage.setImageResource(R.drawable.custom_ercode);
                }
            }
            // 未获得勋章页面与个人无关, 这里不需要区分
            notHaveText.setText(!TextUtils.isEmpty(medal.description) ? medal.description : "");
        } else if (StringUtils.isEmpty(userId) && medal != null && medal.isHave == 1
                || !StringUtils.isEmpty(userId) && user.isLogin() && user.getId().equals(userId)) {
            notHaveLayout.setVisibility(View.GONE);
            shareContentLayout.setVisibility(View.VISIBLE);
            shareButtonLayout.setVisibility(View.VISIBLE);
            backgroundLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.medal_bg));
            if (!TextUtils.isEmpty(medal.medalLightImg)) {
                medalImage.setImageUri(medal.medalLightImg.replace("\\", "/"));
            } else {
                medalImage.setImageResource(R.drawable.medal_default);
            }
            // Text source: a set userId or awardMode 0 uses description, awardMode 1 uses
            // describe, and any other mode leaves the layout's text.
            if (!StringUtils.isEmpty(userId)) {
                describeText.setText(!TextUtils.isEmpty(medal.description) ? medal.description : "");
            } else if (medal.awardMode == 0) {
                describeText.setText(!TextUtils.isEmpty(medal.description) ? medal.description : "");
            } else if (medal.awardMode == 1) {
                describeText.setText(!TextUtils.isEmpty(medal.describe) ? medal.describe : "");
            }

            // The QR code comes from the app's area settings and falls back to the bundled image
            // when that value is empty.
            if (!TextUtils.isEmpty(App.getApplication().getAreaSpecialEntity().qRCode)) {
                qrCodeImage.setImageUri(App.getApplication().getAreaSpecialEntity().qRCode);
            } else {
                qrCodeImage.setImageResource(R.drawable.custom_ercode);
            }
        }
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Only dismisses a dialog that is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Renders a view into a new bitmap for sharing. The view gets a white background first, which
     * stays on it afterwards. The old cache is destroyed so the new one reflects current content.
     * createScaledBitmap at the same width and height copies the cache, so the result does not
     * depend on the cache turned off afterwards. The view must be laid out with a non-zero size.
     */
    public Bitmap captureView(View view) {
        view.setBackgroundColor(activity.getResources().getColor(R.color.white));
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = Bitmap.createScaledBitmap(view.getDrawingCache(), view.getWidth(), view.getHeight(), true);
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * A tap on the root dialog_medal closes the dialog. ll_content has this listener too but falls
     * to default, so taps on the content are consumed there and leave the dialog open. Each
     * platform case captures topLayout, starts the share and dismisses at once without waiting for
     * shareListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_medal:
                dismiss();
                break;
            case R.id.iv_wx:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(new UMImage(activity, captureView(topLayout)))
                        .setCallback(shareListener)
                        .share();
                dismiss();
                break;
            case R.id.iv_wx_friends:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(new UMImage(activity, captureView(topLayout)))
                        .setCallback(shareListener)
                        .share();
                dismiss();
                break;
            case R.id.iv_qq:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(new UMImage(activity, captureView(topLayout)))
                        .setCallback(shareListener)
                        .share();
                dismiss();
                break;
            // QZONE gets the image plus a web link, with a single space as subject and text.
            case R.id.iv_qq_zone:
                UMWeb web = new UMWeb("http://appstore.example/appdownload/zjclue?mobileType=1&appType=11");
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(new UMImage(activity, captureView(topLayout)))
                        .setCallback(shareListener)
                        .withSubject(" ")
                        .withText(" ")
                        .withMedia(web)
                        .share();
                dismiss();
                break;
            // SINA gets the captured image with a fixed caption text.
            case R.id.iv_wb:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(new UMImage(activity, captureView(topLayout)))
                        .setCallback(shareListener)
                        .withText("分享图片")
                        .share();
                dismiss();
                break;
            default:
                break;
        }
    }

}
