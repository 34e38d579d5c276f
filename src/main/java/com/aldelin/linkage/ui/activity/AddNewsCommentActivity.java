/*
 * Screen for writing a comment on a news item, either a plain comment or a reply to another user.
 * launch packs the ids into an Intent, and onCreate reads them back through processIntent before
 * building the action bar and the editor. Each text change recounts the trimmed length to set the
 * publish button's selected state. Publishing checks login, empty text, length and network before
 * calling the API, and on success it posts a DeadlineRecord on the EventBus and finishes. The face
 * button and the keyboard listener share mShowEmojiDelay and isKeyboardShow, so the emoticon panel
 * opens only after the soft keyboard has gone.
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
import com.keyboard.builder.EmoticonBuilderProvider;
import com.keyboard.view.EmoticonsEditText;
import com.aldelin.keyboard.KeyboardHelper;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NewsMyCommentsResponse;
import com.aldelin.linkage.event.DeadlineRecord;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.RemainTextView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class AddNewsCommentActivity extends ActionBarActivity implements TextWatcher,View.OnClickListener,KeyboardHelper.KeyboardChangeListener {
	private EmoticonsEditText mContent;
	private EmoticonsKeyBoardLayout mEmoticonsKeyBoardLayout;
	private ImageView mFace;
	/**
	 * Set when the face button is pressed while the soft keyboard is up. onKeyboardChange then
	 * shows the emoticon panel once the keyboard hides.
	 */
	private boolean mShowEmojiDelay;
	/**
	 * Last state reported by onKeyboardChange; false until the first report arrives.
	 */
	private boolean isKeyboardShow;
	private RemainTextView mRemainTextView;
	private String newsInformationId;
	private int mCommentType;
	private String mReplyUserId;
	private String mCommentNickName;
	private View mPublishView;
	private String sourceKinds;

	/**
	 * Null strings are left out of the Intent, so processIntent reads them back as null.
	 * comment_type is always put.
	 */
	public static void launch(Activity mContext, String newsInformationId,
			int commentType, String replyUserId, String commentNickName,
			String sourceKinds) {
		Intent intent = new Intent(mContext, AddNewsCommentActivity.class);
		if (newsInformationId != null) {
			intent.putExtra("newsInformationId", newsInformationId);
		}
		intent.putExtra("comment_type",
				commentType);
		if (replyUserId != null) {
			intent.putExtra("reply_user_id",
					replyUserId);
		}
		if (commentNickName != null) {
			intent.putExtra("comment_nick_name",
					commentNickName);
		}
		if (sourceKinds != null) {
			intent.putExtra("sourceKinds",
					sourceKinds);
		}
		mContext.startActivity(intent);
	}

    private void processIntent(Intent intent) {
    	newsInformationId = intent.getStringExtra("newsInformationId");
    	// Falls back to -1 without the extra, which doComment then sends as the text "-1".
    	mCommentType = intent.getIntExtra("comment_type", -1);
    	mReplyUserId = intent.getStringExtra("reply_user_id");
    	mCommentNickName = intent.getStringExtra("comment_nick_name");
    	sourceKinds = intent.getStringExtra("sourceKinds");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setContentView(R.layout.acitivity_add_new_comment);
		resolveInputForAdjustResize();
		new KeyboardHelper(this).setOnKeyboardChangeListener(this);
		// Must run before initView, because the hint there depends on mReplyUserId and
		// mCommentNickName.
		processIntent(getIntent());
		setTitle(R.string.news_add_comments);
		// Creates mPublishView, which updateRightButton needs; onResume calls updateRightButton,
		// so this has to happen in onCreate.
		initActionBar();
		initView();
	}
	
	private void initActionBar() {
		mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
		mActionBarHost.setLeftText(getString(R.string.cancel));
		ActionBarHost.ActionItem actionItem = new ActionBarHost.ActionItem(
				getString(R.string.new_add_comments), 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						publishTopic();
					}
				});
		mPublishView = mActionBarHost.addIconActionButton(actionItem);
	}

	/**
	 * Checks run in order: login, then empty trimmed text, then length over the maximum, then
	 * network. doComment is called with the trimmed text only when all of them pass. A user who is
	 * not logged in is sent to LoginActivity with no toast.
	 */
	private void publishTopic() {
		String contentText = mContent.getText().toString().trim();
		// Recounted here so the length check below uses the trimmed length; for example, "  hi  "
		// counts as 2.
		mRemainTextView.setCurrentNum(contentText.length());
		if (!user.isLogin()) {
			startActivity(new Intent(AddNewsCommentActivity.this,
					LoginActivity.class));
			return;
		}
		if (TextUtils.isEmpty(contentText)) {
			toastIfResumed(R.string.content_empty);
		} else if (mRemainTextView.getCurrentNum() > mRemainTextView.getMaxNum()) {
			toastIfResumed(R.string.content_over_length);
		} else if (!NetworkUtils.isNetworkAvailable(AddNewsCommentActivity.this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
        } else{
        	doComment(contentText);	
        }
	}

	private void initView() {
		mContent = (EmoticonsEditText) findViewById(R.id.content);
		// Focus goes to the editor at once; setHint below does not fire afterTextChanged.
		mContent.requestFocus();
		mContent.addTextChangedListener(this);

        mEmoticonsKeyBoardLayout = (EmoticonsKeyBoardLayout) findViewById(R.id.emoji_layout);
		mEmoticonsKeyBoardLayout.setBuilder(EmoticonBuilderProvider.getBuilder(this));
		mEmoticonsKeyBoardLayout.setEditText(mContent);
		
		mContent.setOnClickListener(this);
		mFace = (ImageView) findViewById(R.id.btn_face);
		mFace.setOnClickListener(this);
		
		mRemainTextView = (RemainTextView)findViewById(R.id.text_char_remain);
		// The 100-character limit applies to the trimmed length, both here and in publishTopic.
		mRemainTextView.setMaxNum(100);
		// A reply shows the nickname in the hint. With a reply id but a null nickname, the null is
		// still passed to getString.
		if(null != mReplyUserId){
			mContent.setHint(getString(R.string.topic_reply_user,mCommentNickName));
		}else{
			mContent.setHint(getString(R.string.add_newscomment));
		}
	} 
	
	/**
	 * Sends the id of App's current user and the comment type as a string, and passes mReplyUserId
	 * even when it is null.
	 */
	private void doComment(String comment) {
		ApiClient.addNewsComment(this, newsInformationId,
				sourceKinds, comment, App.getApplication().getCurrentUser().getId(),
				String.valueOf(mCommentType), mReplyUserId,
				new GatewayCallback<NewsMyCommentsResponse>() {
					@Override
					public void onSuccess(final NewsMyCommentsResponse response) {
						// Drops the result if the screen is already closing, so no toast or event
						// comes from a dead screen.
						if (isFinishing()) {
							return;
						}
						if (response.isSuccess()) {
							ToastUtil.showToast(AddNewsCommentActivity.this,
									R.string.comment_success);
							DeadlineRecord record = new DeadlineRecord();
							// The news id is parsed as a long here. A null or non-numeric id leaves
							// the record's default of zero, and the event is posted all the same.
							try {
								record.deadline = Long.parseLong(newsInformationId);
							} catch (NumberFormatException e) {
								// No numeric news id, so the record keeps zero.
							}
							EventBus.getDefault().post(record);
							// Closes only after the event is posted, so listeners get the record
							// first.
							finish();
						} else {
							toastIfResumed(response.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						// super.onError runs first; the network state is then checked again to
						// pick which message to show.
						super.onError(error);
						if (!NetworkUtils
								.isNetworkAvailable(AddNewsCommentActivity.this)) {
							ToastUtil.showToast(AddNewsCommentActivity.this,
									R.string.errcode_network_unavailable);
						} else {
							toastIfResumed(error.getErrorMessage());
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		updateRightButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateRightButton();
	}

	/**
	 * The selected state only mirrors isCountInvalid. A click still runs publishTopic, which
	 * repeats the checks itself.
	 */
	private void updateRightButton() {
		String contentText = mContent.getText().toString().trim();
		mRemainTextView.setCurrentNum(contentText.length());
		if (mRemainTextView.isCountInvalid()) {
			mPublishView.setSelected(false);
		} else {
			mPublishView.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content:
			// Tapping the editor closes the panel and clears any pending panel opening.
			mShowEmojiDelay = false;
			mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
			mFace.setImageResource(R.drawable.icon_face);
			break;
		case R.id.btn_face:
			// With the panel open, the face button swaps back to the keyboard.
			if (mEmoticonsKeyBoardLayout.getVisibility() == View.VISIBLE) {
				mShowEmojiDelay = false;
				mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
				mFace.setImageResource(R.drawable.icon_face);
				KeyboardUtils.showKeyboard(mContent);
			} else {
				// With the keyboard up, the panel is not shown yet. It waits for onKeyboardChange
				// to report the keyboard hidden.
				if (isKeyboardShow) {
					mShowEmojiDelay = true;
					KeyboardUtils.hideKeyboard(mContent);
				} else {
					mShowEmojiDelay = false;
					mEmoticonsKeyBoardLayout.setVisibility(View.VISIBLE);
					mFace.setImageResource(R.drawable.icon_keyboard);
					KeyboardUtils.hideKeyboard(mContent);
				}
			}
			break;
		}

	}

	@Override
	public void onBackPressed() { 
		// The first back press closes an open panel; only the next one leaves the screen.
		if (mEmoticonsKeyBoardLayout.getVisibility() == View.VISIBLE) {
			mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
			mFace.setImageResource(R.drawable.icon_face);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onKeyboardChange(boolean isKeyboardShow, int newHeight) {
 		this.isKeyboardShow = isKeyboardShow;
		if (isKeyboardShow) {//键盘出现，表情消失
			mFace.setImageResource(R.drawable.icon_face);
			mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
		}  else {
			// Opens the panel only when the hide was started from the face button.
			if(mShowEmojiDelay){
				mFace.setImageResource(R.drawable.icon_keyboard);
				mEmoticonsKeyBoardLayout.setVisibility(View.VISIBLE);
			}
		}
		// Cleared on every keyboard change, so a later hide that did not start from the face
		// button leaves the panel closed.
		mShowEmojiDelay = false;
	}
}
