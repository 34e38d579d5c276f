/*
 * Builds share content for one item and presents a bottom action sheet of share targets. show4
 * inflates and shows the sheet, then fills the shared fields (title, text, link, thumbnail, SMS
 * body, clipboard text) from the item type, so it must run before any target is tapped. onClick
 * dismisses the sheet and turns those fields into a UMWeb and a ShareAction for the tapped
 * platform, or copies text or opens the SMS composer. Shares of "clue" items by a logged-in user
 * are also reported through ApiClient, and shareListener shows a toast for each share outcome.
 */
package com.aldelin.linkage.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.Random;

public class ShareDialog implements View.OnClickListener {
  private String url;
  private String title;
  private String content;
  private String itemId;
  private String imageUrl;
  private String type;
  private String inviteUrl;
  private String shareUrl;
  private String shareTitle;
  private String inviteCode;
  private String smsBody;
  private String copyText;
  private String shareContent;
  private Activity activity;
  private ClipboardManager clipboard;
  private ActionSheetDialog dialog;
  private ClipData clipData;
  private UMImage shareImage;
  /**
   * Three text templates for invite shares; show4 picks one at random with an index in 0..2,
   * matching the array length.
   */
  private int shareTextIds[] =
      { R.string.share_content1, R.string.share_content2, R.string.share_content3, };

  public ShareDialog(Activity mActivity, String mUrl, String mTitle, String mContent,
      String mItemId, String mImageUrl, String mType) {
    this.activity = mActivity;
    this.url = mUrl;
    this.title = mTitle;
    this.content = mContent;
    this.itemId = mItemId;
    this.imageUrl = mImageUrl;
    this.type = mType;
  }

  /**
   * A type matching none of the branches leaves every share field at its previous value, which is
   * null on the first call.
   */
  @SuppressLint("StringFormatMatches") public void show4() {
    // 弹出底部分享框
    View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_share_item_operation, null);
    dialog = ActionSheetHelper.createActionSheet(activity, contentView);
    dialog.show();
    // 复制到粘贴板
    clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
    // inviteCode is set only when the user has a non-empty code; otherwise it keeps whatever it
    // held before.
    if (!TextUtils.isEmpty(App.getApplication().getCurrentUser().getInviteCode())) {
      inviteCode = App.getApplication().getCurrentUser().getInviteCode();
    }
    inviteUrl = "http://appstore.example/appdownload/zjclue?mobileType=1&appType=11";
    Random rand = new Random();
    // nextInt(3) gives 0, 1 or 2, the valid indexes of shareTextIds; only the invite branch uses
    // it.
    int n = rand.nextInt(3);
    if (type != null) {
      if (type.equals("clue")) {
        if (imageUrl != null) {
          shareImage = new UMImage(activity, imageUrl);
        } else {
          shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);
        }
        shareTitle = activity.getString(R.string.clue_share_title);
        shareContent = content;
        // The link template is formatted with the item url, a type number and itemId; the number
        // is 0 here and 5 for topic.
        shareUrl = activity.getString(R.string.share_acitve_url, url,
            0, itemId);
        // replaceAll treats its first argument as a regex, but a single space matches only literal
        // spaces, so each becomes %20.
        shareUrl = shareUrl.replaceAll(" ", "%20");
        // 短信分享
        smsBody = content.length() <= 30 ? content + " " + shareUrl
            : content.substring(0, 30) + " " + shareUrl;
        // 复制到粘贴板
        copyText = shareUrl;
      } else if (type.equals("topic")) {
        // Topic differs from clue only in its title string and the type number passed to the link
        // template; content must be non-null, since its length is read below.
        if (imageUrl != null) {
          shareImage = new UMImage(activity, imageUrl);
        } else {
          shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);
        }
        shareTitle = activity.getString(R.string.topic_share_title);
        shareContent = content;
        shareUrl = activity.getString(R.string.share_acitve_url, url,
            5, itemId);
        shareUrl = shareUrl.replaceAll(" ", "%20");
        // 短信分享
        smsBody = content.length() <= 30 ? content + " " + shareUrl
            : content.substring(0, 30) + " " + shareUrl;
        // 复制到粘贴板
        copyText = shareUrl;
      } else if (type.equals("browser")) {
        // Browser shares always use the launcher share icon and the raw url, not a formatted link;
        // a missing title becomes two spaces.
        shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);

        shareTitle = title != null ? title : "  ";
        shareContent = content;

        shareUrl = url;
        shareUrl = shareUrl.replaceAll(" ", "%20");
        // 短信分享
        smsBody = content.length() <= 30 ? content + " " + url
            : content.substring(0, 30) + " " + url;
        // 复制到粘贴板
        copyText = url;
      } else if (type.equals("invite")) {
        shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);

        shareTitle = "  ";
        // The random template is filled with the invite code and download link, and the same text
        // is used for SMS and clipboard.
        shareContent = activity.getString(shareTextIds[n], inviteCode, inviteUrl);

        shareUrl = inviteUrl;
        // 短信分享
        smsBody = shareContent;
        // 复制到粘贴板
        copyText = shareContent;
      } else if (type.equals("notice")) {
        shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);

        shareTitle = title != null ? title : "  ";
        shareContent = content;

        // Notice links use their own template of url and itemId; the SMS body here is the title
        // plus the link, not the content.
        shareUrl = activity.getString(R.string.share_notice_url, url, itemId);
        shareUrl = shareUrl.replaceAll(" ", "%20");
        // 短信分享
        smsBody = title + " " + shareUrl;
        // 复制到粘贴板
        copyText = shareUrl;
      } else if (type.equals("newsinformation")) {
        // News and comment shares both use the clue title and the news link template.
        if (imageUrl != null) {
          shareImage = new UMImage(activity, imageUrl);
        } else {
          shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);
        }
        shareTitle = activity.getString(R.string.clue_share_title);
        shareContent = content;
        shareUrl = activity.getString(R.string.share_news_url, url, itemId);
        shareUrl = shareUrl.replaceAll(" ", "%20");
        // 短信分享
        smsBody = content.length() <= 30 ? content + " " + shareUrl
            : content.substring(0, 30) + " " + shareUrl;
        // 复制到粘贴板
        copyText = shareUrl;
      } else if (type.equals("comments")) {
        if (imageUrl != null) {
          shareImage = new UMImage(activity, imageUrl);
        } else {
          shareImage = new UMImage(activity, R.mipmap.ic_launcher_share);
        }
        shareTitle = activity.getString(R.string.clue_share_title);
        shareContent = content;
        shareUrl = activity.getString(R.string.share_news_url, url, itemId);
        shareUrl = shareUrl.replaceAll(" ", "%20");
        // 短信分享
        smsBody = content.length() <= 30 ? content + " " + shareUrl
            : content.substring(0, 30) + " " + shareUrl;
        // 复制到粘贴板
        copyText = shareUrl;
      }
    }
    // Every target in the sheet routes to onClick here, which tells them apart by view id.
    contentView.findViewById(R.id.cancel).setOnClickListener(this);
    contentView.findViewById(R.id.share_scene).setOnClickListener(this);
    contentView.findViewById(R.id.share_friends).setOnClickListener(this);
    contentView.findViewById(R.id.qq_scene).setOnClickListener(this);
    contentView.findViewById(R.id.qq_zone).setOnClickListener(this);
    contentView.findViewById(R.id.wb_sina).setOnClickListener(this);
    contentView.findViewById(R.id.copy_link).setOnClickListener(this);
    contentView.findViewById(R.id.share_note).setOnClickListener(this);
  }

  private void loadImage(String imageUrl) {
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          if (!TextUtils.isEmpty(imageUrl)) {
            // get() blocks until Glide finishes, which is why this runs on its own thread; it
            // decodes a 300x300 center-cropped bitmap and prints any failure.
            Glide.with(activity).load(imageUrl).asBitmap().centerCrop().into(300, 300).get();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  @Override public void onClick(View v) {
    // The sheet is closed first, whatever target was tapped.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    // The web card is built from the fields as they stand now, before the case below runs.
    UMWeb web = new UMWeb(shareUrl);
    web.setTitle(shareTitle);//标题
    web.setThumb(shareImage);  //缩略图
    web.setDescription(shareContent);//描述
    switch (v.getId()) {
      case R.id.share_scene:
        // For invite shares no separate image is attached on this platform, only the web card.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(!type.equals("invite") ? shareImage : null)
            .setCallback(shareListener)
            .withSubject(shareTitle)
            .withText(shareContent)
            .withMedia(web)
            .share();
        recordClueShare();
        break;
      case R.id.share_friends:
        // The friends-circle share uses the content, not the title, as its subject.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            .withMedia(!type.equals("invite") ? shareImage : null)
            .setCallback(shareListener)
            .withSubject(shareContent)
            .withText(shareContent)
            .withMedia(web)
            .share();
        recordClueShare();
        break;
      case R.id.qq_scene:
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
            .setCallback(shareListener)
            .withSubject(shareTitle)
            .withText(shareContent)
            .withMedia(web).share();
        recordClueShare();
        break;
      case R.id.qq_zone:
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
            .withMedia(shareImage)
            .setCallback(shareListener)
            .withSubject(shareTitle)
            .withText(shareContent)
            .withMedia(web).share();
        recordClueShare();
        break;
      case R.id.wb_sina:
        //加载自定义新浪二维码
        if (!TextUtils.isEmpty(App.getApplication().getAreaSpecialEntity().qRCode)) {
          shareImage =
              new UMImage(activity, App.getApplication().getAreaSpecialEntity().qRCode);
        } else {
          shareImage = new UMImage(activity, R.drawable.custom_ercode);
        }
        if (type.equals("invite")) {
          shareUrl = null;
        }
        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
            .withMedia(shareImage)
            .setCallback(shareListener)
            .withText(shareContent)
            .withMedia(web)
            .share();
        recordClueShare();
        break;
      case R.id.copy_link:
        // Copies the text chosen in show4 for this type, which is the invite text for invites and
        // a link otherwise.
        clipData = ClipData.newPlainText("text", copyText);
        clipboard.setPrimaryClip(clipData);
        ToastUtil.showToast(activity, "复制成功");
        break;
      case R.id.share_note:
        // Opens the SMS composer with smsBody prefilled; request code 1002 comes back to the
        // activity's onActivityResult.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", smsBody);
        intent.setType("vnd.android-dir/mms-sms");
        activity.startActivityForResult(intent, 1002);
        recordClueShare();
        break;
      default:
        break;
    }
  }

  private void recordClueShare() {
    // Reports only clue shares by a logged-in user; it runs after each share target except
    // copying.
    if (type.equals("clue") && App.getApplication()
        .getCurrentUser()
        .isLogin()) {
      // The response is not used; errors go to the base callback's handling.
      ApiClient.shareInformation(null, new GatewayCallback<BooleanResponse>() {
        @Override public void onSuccess(BooleanResponse response) {
        }

        @Override public void onError(RequestError error) {
          super.onError(error);
        }
      });
    }
  }

  /**
   * Each share outcome the SDK reports shows a short toast on the activity; errors are also logged
   * with their message.
   */
  private UMShareListener shareListener = new UMShareListener() {
    /**
     * @descrption 分享开始的回调
     * @param platform 平台类型
     */
    @Override public void onStart(SHARE_MEDIA platform) {
    }

    /**
     * @descrption 分享成功的回调
     * @param platform 平台类型
     */
    @Override public void onResult(SHARE_MEDIA platform) {
      Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    /**
     * @descrption 分享失败的回调
     * @param platform 平台类型
     * @param t 错误原因
     */
    @Override public void onError(SHARE_MEDIA platform, Throwable t) {
      Toast.makeText(activity, " 分享失败啦", Toast.LENGTH_SHORT).show();
      if (t != null) {
        Log.d("throw", "throw:" + t.getMessage());
      }
    }

    /**
     * @descrption 分享取消的回调
     * @param platform 平台类型
     */
    @Override public void onCancel(SHARE_MEDIA platform) {
      Toast.makeText(activity, " 分享取消了", Toast.LENGTH_SHORT).show();
    }
  };
}
