/*
 * Builds a comment or a reply to a user from the extras that launch packs, then sends it once it
 * passes the checks in publishTopic. Each text change updates the character counter and the send
 * button's selected state. A successful send posts a FlagState on EventBus and closes the screen.
 * The face button, onKeyboardChange and the back key share isKeyboardShow and mShowEmojiDelay, so
 * the emoticon panel opens only once the soft keyboard reports it is hidden, and never both at
 * once.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.keyboard.EmoticonsKeyBoardLayout;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.keyboard.view.EmoticonsEditText;
import com.aldelin.keyboard.KeyboardHelper;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.CommentResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.FlagState;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.RemainTextView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Comment or reply editor for a topic, twin of AddClueCommentActivity; toggles between the soft
 * keyboard and an emoticon panel and limits
 * input to 100 characters.
 */
public class AddTopicCommentActivity extends ActionBarActivity
  implements TextWatcher, View.OnClickListener, KeyboardHelper.KeyboardChangeListener {
  /**
   * Last keyboard state reported by KeyboardHelper; the face button reads it to decide whether it
   * must wait for the keyboard to hide.
   */
  private boolean isKeyboardShow;

  private String mTopicId;
  private int mCommentType;
  /**
   * Null for a plain comment on the topic; when set, the screen replies to that user and the hint
   * names mCommentNickName.
   */
  private String mReplyUserId;
  private String mCommentNickName;

  private ImageView mFace;
  private EmoticonsEditText mContent;
  private EmoticonsKeyBoardLayout mEmoticonsKeyBoardLayout;
  private RemainTextView mRemainTextView;
  private View mPublishView;
  /**
   * Set when the face button hides a showing keyboard; the next keyboard-hidden report then opens
   * the panel. Every keyboard report clears it, so a hide caused by anything else leaves the panel
   * closed.
   */
  private boolean mShowEmojiDelay;

  /**
   * Null strings are left out of the intent, so processIntent reads them back as null; a null
   * replyUserId makes the screen a plain comment.
   */
  public static void launch(Activity from, String topicId, int commentType, String replyUserId,
    String commentNickName) {
    Intent intent = new Intent(from, AddTopicCommentActivity.class);
    if (topicId != null) {
      intent.putExtra("topic_id", topicId);
    }
    intent.putExtra("comment_type", commentType);
    if (replyUserId != null) {
      intent.putExtra("reply_user_id", replyUserId);
    }
    if (commentNickName != null) {
      intent.putExtra("comment_nick_name", commentNickName);
    }
    from.startActivity(intent);
  }

  private void processIntent(Intent intent) {
    mTopicId = intent.getStringExtra("topic_id");
    // -1 marks a missing comment type and would be sent to the server as -1.
    mCommentType = intent.getIntExtra("comment_type", -1);
    mReplyUserId = intent.getStringExtra("reply_user_id");
    mCommentNickName = intent.getStringExtra("comment_nick_name");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needSession();
    setContentView(R.layout.activity_add_topic_comment);
    resolveInputForAdjustResize();
    // Keyboard show and hide reports arrive in onKeyboardChange.
    new KeyboardHelper(this).setOnKeyboardChangeListener(this);

    // Must run before the hint choice below, which reads mReplyUserId.
    processIntent(getIntent());
    setTitle(R.string.comment_on);
    // Runs before the text listener is added, because afterTextChanged calls updateRightButton,
    // which uses the mPublishView made here.
    initActionBar();

    mContent = (EmoticonsEditText) findViewById(R.id.content);
    mContent.requestFocus();
    mContent.addTextChangedListener(this);
    mEmoticonsKeyBoardLayout = (EmoticonsKeyBoardLayout) findViewById(R.id.emoji_layout);
    mEmoticonsKeyBoardLayout.setBuilder(EmoticonBuilderProvider.getBuilder(this));
    // Emoticons picked in the panel are written into mContent.
    mEmoticonsKeyBoardLayout.setEditText(mContent);

    // A tap on the text closes the panel (see onClick).
    mContent.setOnClickListener(this);

    mFace = (ImageView) findViewById(R.id.btn_face);
    mFace.setOnClickListener(this);

    //init max length
    mRemainTextView = (RemainTextView) findViewById(R.id.text_char_remain);
    // publishTopic compares the trimmed length with this maximum.
    mRemainTextView.setMaxNum(100);

    if (mReplyUserId != null) {
      mContent.setHint(getString(R.string.topic_reply_user, mCommentNickName));
    } else {
      mContent.setHint(R.string.topic_hint_comment);
    }
  }

  private void initActionBar() {
    mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
    mActionBarHost.setLeftText(getString(R.string.cancel));
    ActionBarHost.ActionItem btnPublish =
      new ActionBarHost.ActionItem(getString(R.string.send), 0, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          publishTopic();
        }
      });
    // Kept so updateRightButton can switch its selected state.
    mPublishView = mActionBarHost.addIconActionButton(btnPublish);
  }

  /**
   * The checks run in order and the first failing one stops the send: not logged in opens
   * LoginActivity, then empty, too long, offline. Example: "   " trims to "" and shows
   * content_empty; 101 characters after trimming shows content_over_length. The counter is
   * refreshed first so the length check sees the trimmed text.
   */
  private void publishTopic() {
    String content = mContent.getText().toString().trim();
    mRemainTextView.setCurrentNum(content.length());
    if (!user.isLogin()) {
      startActivity(new Intent(this, LoginActivity.class));
    } else if (TextUtils.isEmpty(content)) {
      toastIfResumed(R.string.content_empty);
    } else if (mRemainTextView.getCurrentNum() > mRemainTextView.getMaxNum()) {
      toastIfResumed(R.string.content_over_length);
    } else if (!NetworkUtils.isNetworkAvailable(this)) {
      toastIfResumed(R.string.errcode_network_unavailable);
    } else {
      doComment(content);
    }
  }

  /**
   * Sends the text with the topic id, the current user's id and header URL, the comment type and
   * the replied user's id (null for a plain comment).
   */
  private void doComment(String content) {
    ApiClient.addCasualTalkComment(this, content, mTopicId, App.getApplication().getCurrentUser().getId(),
      mCommentType, App.getApplication().getCurrentUser().getHeaderUrl(),
      mReplyUserId, new GatewayCallback<CommentResponse>() {
        @Override public void onSuccess(CommentResponse resp) {
          // The reply can arrive after the screen has been closed; it is then ignored.
          if (!isFinishing()) {
            if (resp.isSuccess()) {
              ToastUtil.showToast(AddTopicCommentActivity.this, R.string.comment_success);
              FlagState flagState = new FlagState();
              flagState.enabled = true;
              // Tells TopicCommentActivity a comment was posted so it reloads the comments, before
              // this screen closes.
              EventBus.getDefault().post(flagState);
              finish();
            } else {
              // The server refused the comment; the screen stays open so the text can be sent
              // again.
              toastIfResumed(resp.getErrorMessage());
            }
          }
        }

        @Override public void onError(RequestError error) {
          super.onError(error);
          // When the network is gone, a fixed message is shown at once rather than the request
          // error.
          if (!NetworkUtils.isNetworkAvailable(AddTopicCommentActivity.this)) {
            ToastUtil.showToast(AddTopicCommentActivity.this, R.string.errcode_network_unavailable);
          } else {
            toastIfResumed(error.getErrorMessage());
          }
        }
      });
  }

  @Override public void onResume() {
    super.onResume();
    // Brings the button state in line with the text when the screen comes back.
    updateRightButton();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override public void afterTextChanged(Editable s) {
    updateRightButton();
  }

  /**
   * A shown keyboard always closes the panel; a hidden keyboard opens it only when the face button
   * asked for it.
   */
  @Override public void onKeyboardChange(boolean isKeyboardShow, int keyboardHeight) {
    this.isKeyboardShow = isKeyboardShow;
    if (isKeyboardShow) {
      mFace.setImageResource(R.drawable.icon_face);
      mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
    } else {
      if (mShowEmojiDelay) {
        mFace.setImageResource(R.drawable.icon_keyboard);
        mEmoticonsKeyBoardLayout.setVisibility(View.VISIBLE);
      }
    }
    mShowEmojiDelay = false;
  }

  /**
   * The button's selected state follows the counter's validity for the trimmed length; it does not
   * stop a tap, so publishTopic checks again.
   */
  private void updateRightButton() {
    String content = mContent.getText().toString().trim();
    mRemainTextView.setCurrentNum(content.length());
    if (mRemainTextView.isInvalid()) {
      mPublishView.setSelected(false);
    } else {
      mPublishView.setSelected(true);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Tapping the text field closes the panel and drops any pending request to open it.
      case R.id.content:
        mShowEmojiDelay = false;
        mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
        mFace.setImageResource(R.drawable.icon_face);
        break;
      case R.id.btn_face:
        // Panel open: close it and bring the keyboard back.
        if (mEmoticonsKeyBoardLayout.getVisibility() == View.VISIBLE) {
          mShowEmojiDelay = false;
          mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
          mFace.setImageResource(R.drawable.icon_face);
          KeyboardUtils.showKeyboard(mContent);
        } else if (isKeyboardShow) {
          mShowEmojiDelay = true;
          KeyboardUtils.hideKeyboard(mContent);
        } else {
          mShowEmojiDelay = false;
          mEmoticonsKeyBoardLayout.setVisibility(View.VISIBLE);
          mFace.setImageResource(R.drawable.icon_keyboard);
          KeyboardUtils.hideKeyboard(mContent);
        }
        break;
      default:
        break;
    }
  }

  @Override public void onBackPressed() {
    // With the panel open, back only closes it; otherwise the screen closes as usual.
    if (mEmoticonsKeyBoardLayout.getVisibility() == View.VISIBLE) {
      mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
      mFace.setImageResource(R.drawable.icon_face);
    } else {
      super.onBackPressed();
    }
  }
}
