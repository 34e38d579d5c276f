/*
 * Shows one topic with its text, images, counters and a paged comment list, and lets the user
 * praise it, comment, reply, report or delete comments. The topic either arrives serialized in the
 * launch intent or is fetched by id in getInfo. Both paths then run initView, initData,
 * setLazyLoadAdapter and updateInfoView in that order, because the views and the adapter read
 * mTopicVo. Clicks on the header, the bottom bar and the comment action sheet all go through one
 * debounced onClick. Changes are shared with other screens over EventBus: TopicTag syncs counters,
 * SessionRecord closes other screens of a deleted topic, and FlagState reports a new comment. For
 * TopicTag and SessionRecord, toString() tags the sender so an instance ignores its own posts.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.CommentListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommentPageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.TopicResponse;
import com.aldelin.linkage.dialog.ItemOperationHandler;
import com.aldelin.linkage.event.FlagState;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.TitledItem;
import com.aldelin.linkage.event.TopicTag;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.linkage.widget.ScrollableHelper;
import com.aldelin.linkage.widget.ScrollableLayout;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicCommentActivity extends BaseListActivity<Comment> {

    /**
     * Intent extra keys; the message and comment id keys are written as literals in getIntent and
     * processIntent instead.
     */
    private static final String INFO_ID = "info_id";
    private static final String IS_MINE = "is_mine";
    private static final String TOPIC_VO = "topicvo";
    private ScrollableLayout mScrollableLayout;
    private TextView mContent;
    private TextView mInfoView;
    private TextView mPraiseTextB;
    private TextView mCommentTextT;
    /**
     * Topic id taken from the intent. getInfo treats -1 as a deleted topic, and it stays 0 when
     * neither the topic nor the id extra is present.
     */
    private long mInfoId;
    /**
     * Loaded topic; null until the intent supplies it or getInfo succeeds. Several handlers
     * dereference it without a check, so they must only run after it is set.
     */
    private TopicVo mTopicVo;
    private RemoteCircleImageView mPhoto;
    private ImageView mIcon;
    private TextView mUsername;
    private TextView mPublishTime;
    /**
     * Set when the topic is the user's own; it makes initData show the signed-in user's avatar and
     * badge instead of the topic's.
     */
    private boolean mIsMine;
    private TextView mCommentTextB;
    /**
     * Time of the last accepted click, used by the 1000 ms debounce in onClick.
     */
    private long mLastClick;
    private ActionSheetDialog mOperationDialog;
    /**
     * Comment chosen in onItemClick, read later by the reply, delete and report actions of the
     * action sheet.
     */
    private Comment mTempComment;
    private LinearLayout mNotData;
    private DrawableCenterTextView mReloadButton;
    private TextView mErrorText;
    private TextView mThemeTag;
    /**
     * Builder for the content text; the same instance is handed to CommentListAdapter, and
     * initData clears and refills it.
     */
    private SpannableStringBuilder mBuilder;
    /**
     * mMessageId and mCommentId are read only by postEventDeleteTopic, which copies them into the
     * SessionRecord it posts.
     */
    private long mMessageId;
    private long mCommentId;

    public static void start(Activity from, TopicVo topic, long topicId, boolean isMine, long messageId, long commentId) {
        from.startActivity(getIntent(from, topic, topicId, isMine, messageId, commentId));
    }

    /**
     * The topic is added only when non-null and the id only when positive, so processIntent
     * prefers the serialized topic and otherwise falls back to the id. The message and comment ids
     * are always written, even when 0.
     */
    public static Intent getIntent(Context from, TopicVo topic, long topicId, boolean isMine, long messageId, long commentId) {
        Intent it = new Intent(from, TopicCommentActivity.class);
        it.putExtra(IS_MINE, isMine);
        if (topic != null) {
            it.putExtra(TOPIC_VO, topic);
        }
        if (topicId > 0) {
            it.putExtra(INFO_ID, topicId);
        }
        it.putExtra("message_id", messageId);
        it.putExtra("comment_id", commentId);
        return it;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mTopicVo and mInfoId are already set while the base
        // class builds the screen.
        processIntent(getIntent());
        // Set before super.onCreate so the base class sees it. initAdapter dereferences mTopicVo,
        // so the adapter is installed through setLazyLoadAdapter only once the topic is known.
        mLazySetAdapter = true;
        super.onCreate(savedInstanceState);
        needSession();
        mNotData = (LinearLayout) findViewById(R.id.ll_reload);
        mBuilder = new SpannableStringBuilder();

        setTitle(R.string.topic_detail);
        // The top-left button does the same as the back key in onKeyDown: broadcast the current
        // counters, then close.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopicVo != null) {
                    postTopicChanged(mTopicVo);
                }
                finish();
            }
        });

        // With a topic from the intent the screen is populated at once; otherwise it is fetched
        // first, and getInfo's success path runs the same four steps.
        if (mTopicVo != null) {
            initView();
            initData();
            setLazyLoadAdapter();
            updateInfoView();
        } else {
            getInfo();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    protected BaseQuickAdapter<Comment, BaseViewHolder> initAdapter() {
        // The adapter receives the shared mBuilder, the publisher nickname and the same type code
        // 5 passed to the API calls. The empty view and pull-to-refresh are turned off for this
        // list.
        BaseQuickAdapter<Comment, BaseViewHolder> adapter = new CommentListAdapter(mDataList, mBuilder, mTopicVo.casualTalk.nickName, 5);
        mUseEmptyView = false;
        mSwipeRefreshEnable = false;
        return adapter;
    }

    @Override
    protected void loadData() {
        // page and pageSize are the base class's paging state; results come back through
        // handleData or handleError.
        loadPublicPageData(page, pageSize);
    }

    private void updateInfoView() {
        // Reports one more view of this topic. Only when the server confirms with a true module is
        // the local count increased and the label redrawn, so a failed report leaves the shown
        // count unchanged.
        ApiClient.updateInfoViews(null, mTopicVo.casualTalk.id, 5, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse event) {
                if (!isFinishing()) {
                    if (event.isSuccess() && event.response.getModule()) {
                        mTopicVo.casualTalk.views = mTopicVo.casualTalk.views + 1;
                        // Above 10000 views, the count is divided by 10000 and shown with one
                        // decimal, truncated, followed by the suffix: 12345 gives
                        // floor(12.345)=12, then 1.2. A count of exactly 10000 still prints as
                        // 10000.
                        if (mTopicVo.casualTalk.views > 10000) {
                            mInfoView.setText(getString(R.string.info_browser)
                                    + String.valueOf(Math.floor(mTopicVo.casualTalk.views / 1000.0) / 10.0) + "万");
                        } else {
                            mInfoView.setText(getString(R.string.info_browser) + String.valueOf(mTopicVo.casualTalk.views));
                        }
                    } else {
                        toastIfResumed(event.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                toastIfResumed(error.getMessage());
            }
        });
    }

    private void getInfo() {
        // An id of -1 means the topic is gone: toast and leave without sending a request.
        if (mInfoId == -1) {
            ToastUtil.showToast(this, R.string.info_has_del);
            finish();
        } else if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
            showErrorView(getString(R.string.errcode_network_unavailable));
        } else {
            ApiClient.getCasualTalkById(this, mInfoId, new GatewayCallback<TopicResponse>() {
                @Override
                public void onSuccess(TopicResponse event) {
                    if (!isFinishing()) {
                        if (event.isSuccess()) {
                            TopicCommentActivity.this.mTopicVo = event.response.getModule();
                            // delState 1 marks a deleted topic: toast, broadcast the deletion so
                            // other screens of it close, and finish.
                            if (TopicCommentActivity.this.mTopicVo.casualTalk.delState == 1) {
                                ToastUtil.showToast(TopicCommentActivity.this, R.string.info_deleted_remind);
                                postEventDeleteTopic();
                                finish();
                            }
                            // Hides the reload panel in case an earlier attempt showed it, then
                            // populates the screen in the same order as onCreate.
                            mNotData.setVisibility(View.GONE);
                            initView();
                            initData();
                            setLazyLoadAdapter();
                            updateInfoView();
                        } else {
                            showErrorView(event.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    showErrorView(error.getMessage());
                }
            });
        }
    }

    /**
     * Shared failure path of getInfo: toast, show the panel with the message, and send reload
     * clicks to onClick, whose btn_reload case retries getInfo.
     */
    private void showErrorView(String error) {
        toastIfResumed(error);
        mNotData.setVisibility(View.VISIBLE);
        mErrorText = (TextView) findViewById(R.id.tv_error);
        mErrorText.setText(error);
        mReloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        mReloadButton.setVisibility(View.VISIBLE);
        mReloadButton.setOnClickListener(this);
    }

    private void initView() {
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        // The scrollable layout asks this provider for its inner scrolling view, so it can
        // coordinate with the comment RecyclerView's scroll.
        mScrollableLayout.getHelper().setViewProvider(new ScrollableHelper.ScrollableViewProvider() {
            @Override
            public View getScrollableView() {
                return mRecyclerView;
            }
        });
        mPhoto = (RemoteCircleImageView) findViewById(R.id.user_head);
        mPhoto.setOnClickListener(this);
        mIcon = (ImageView) findViewById(R.id.v_icon);
        mUsername = (TextView) findViewById(R.id.user_name);
        mPublishTime = (TextView) findViewById(R.id.publish_time);
        mInfoView = (TextView) findViewById(R.id.tv_browser);
        mContent = (TextView) findViewById(R.id.content);
        mThemeTag = (TextView) findViewById(R.id.tag);
        // Fake bold makes the paint draw the theme tag in bold without needing a bold typeface.
        mThemeTag.getPaint().setFakeBoldText(true);
        mCommentTextT = (TextView) findViewById(R.id.comment_num);
        mCommentTextB = (TextView) findViewById(R.id.comment_text);
        mPraiseTextB = (TextView) findViewById(R.id.praise_text);
        // All header and bottom-bar buttons share this activity's onClick.
        findViewById(R.id.praise_button).setOnClickListener(this);
        findViewById(R.id.comment_button).setOnClickListener(this);
        findViewById(R.id.operation_button).setOnClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        // The tapped comment is remembered because the sheet's buttons act on mTempComment later,
        // in onClick.
        final Comment comment = mAdapter.getItem(position);
        if (comment != null) {
            mTempComment = comment;
            // The sheet is inflated once and reused; its buttons also go to onClick.
            if (mOperationDialog == null) {
                View contentView = getLayoutInflater().inflate(R.layout.dialog_my_comment_operation, null);
                contentView.findViewById(R.id.reply_comment).setOnClickListener(this);
                contentView.findViewById(R.id.delete_comment).setOnClickListener(this);
                contentView.findViewById(R.id.report).setOnClickListener(this);
                contentView.findViewById(R.id.cancel).setOnClickListener(this);
                mOperationDialog = ActionSheetHelper.createActionSheet(this, contentView);
            }
            // Own comments offer delete and hide report, while other users' comments offer report
            // instead. The numeric commenter id is turned into a string to compare it with
            // user.getId().
            if (("" + comment.commentUserId).equals(user.getId())) {
                mOperationDialog.findViewById(R.id.delete_comment).setVisibility(View.VISIBLE);
                mOperationDialog.findViewById(R.id.report).setVisibility(View.GONE);
            } else {
                mOperationDialog.findViewById(R.id.delete_comment).setVisibility(View.GONE);
                mOperationDialog.findViewById(R.id.report).setVisibility(View.VISIBLE);
            }
            mOperationDialog.show();
        }
    }

    private void initData() {
        // Uses the same view-count formatting as updateInfoView and the TopicTag handler.
        if (mTopicVo.casualTalk.views > 10000) {
            mInfoView.setText(getString(R.string.info_browser)
                    + String.valueOf(Math.floor(mTopicVo.casualTalk.views / 1000.0) / 10.0) + "万");
        } else {
            mInfoView.setText(getString(R.string.info_browser) + String.valueOf(mTopicVo.casualTalk.views));
        }
        mCommentTextT.setText(getString(R.string.comment_num, mTopicVo.casualTalk.commentNum));
        mCommentTextB.setText(String.valueOf(mTopicVo.casualTalk.commentNum));
        mPraiseTextB.setText(String.valueOf(mTopicVo.casualTalk.praiseNum));
        // praiseState 1 selects the praise label; doPraise toggles it the same way.
        if (mTopicVo.praiseState == 1) {
            mPraiseTextB.setSelected(true);
        } else {
            mPraiseTextB.setSelected(false);
        }
        if (mTopicVo.publishUserHeaderUrl != null) {
            mPhoto.setImageUri(mTopicVo.publishUserHeaderUrl);
        } else {
            mPhoto.setImageResource(R.drawable.icon_default_user_head);
        }
        // For the user's own topic, the signed-in user's avatar replaces the topic's, falling back
        // to the default head.
        if (mIsMine) {
            String headerUrl = user.getHeaderUrl();
            if (String.valueOf(user.getId()) != null) {
                if (headerUrl != null) {
                    mPhoto.setImageUri(headerUrl);
                } else {
                    mPhoto.setImageResource(R.drawable.icon_default_user_head);
                }
            } else {
                mPhoto.setImageResource(R.drawable.icon_default_user_head);
            }
        }
        if (mTopicVo.certifiedType > 0) {
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        // In the same way, the certification badge follows the signed-in user's certifiedType for
        // the user's own topic.
        if (mIsMine) {
            if (user.getCertifiedType() > 0) {
                mIcon.setVisibility(View.VISIBLE);
            } else {
                mIcon.setVisibility(View.GONE);
            }
        }
        mUsername.setText(mTopicVo.casualTalk.nickName);
        mPublishTime.setText(DateFormatUtil.formatDateTimeMinute(mTopicVo.casualTalk.publishDate));
        // Cleared before rebuilding so no earlier content stays in the builder the adapter also
        // holds.
        mBuilder.clear();
        // With a theme name, the tag is shown and clickable. Blank padding measured against
        // mContent's paint to tag_theme_space pixels is prepended to the text.
        if (TextUtils.isEmpty(mTopicVo.casualTalk.themeContentName)) {
            mThemeTag.setVisibility(View.GONE);
        } else {
            mThemeTag.setVisibility(View.VISIBLE);
            mThemeTag.setText(mTopicVo.casualTalk.themeContentName);
            mThemeTag.setOnClickListener(this);
            // 添加文字用于占位
            mBuilder.append(TextPadder.padToWidth(mContent, getResources().getDimensionPixelOffset(R.dimen.tag_theme_space)));
        }
        mBuilder.append(mTopicVo.casualTalk.contentText);
        // Emoticon spans are applied to the builder before it is set on the TextView.
        EmoticonBuilderProvider.spanEmoticons(this, mContent, mBuilder);
        mContent.setText(mBuilder);

        // Each attachment gives one grid entry with a thumbnail and a full-size URL; a null list
        // gives an empty grid.
        ArrayList<NineGridImageInfo> croppedImages = new ArrayList<>();
        List<AttachFile> attachFiles = mTopicVo.imgAttachFiles;
        if (attachFiles != null) {
            for (AttachFile file : attachFiles) {
                NineGridImageInfo image = new NineGridImageInfo();
                image.setThumbnailUrl(file.thumbnailImgUrl);
                image.setOriginalUrl(file.physicsFullFileName);
                croppedImages.add(image);
            }
        }
        nineGridView.setAdapter(new ImagePreviewAdapter(mContext, croppedImages));
    }

    /**
     * Filled and cleared by the generated TopicCommentActivity$$ViewBinder.
     */
    @Bind(R.id.nineGrid)
    NineGridView nineGridView;

    private void loadPublicPageData(final int page, int pageSize) {
        // Page rows go to the base handleData. A response marked unsuccessful only shows a toast,
        // while a request error goes to handleError.
        ApiClient.findComments(null, mTopicVo.casualTalk.id, 5, page, pageSize, new GatewayCallback<CommentPageResponse>() {
            @Override
            public void onSuccess(CommentPageResponse event) {
                if (!isFinishing()) {
                    if (event.isSuccess()) {
                        handleData(event.response.getModule().rows, null);
                    } else {
                        toastIfResumed(event.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                handleError(error);
            }
        });
    }

    private void processIntent(Intent intent) {
        // A serialized topic wins and also supplies the id; otherwise only the id extra is read,
        // defaulting to 0.
        if (intent.getExtras().containsKey(TOPIC_VO)) {
            mTopicVo = (TopicVo) intent.getSerializableExtra(TOPIC_VO);
            mInfoId = mTopicVo.casualTalk.id;
        } else {
            mInfoId = intent.getLongExtra(INFO_ID, 0);
        }
        mIsMine = intent.getBooleanExtra(IS_MINE, false);
        mMessageId = intent.getLongExtra("message_id", 0);
        mCommentId = intent.getLongExtra("comment_id", 0);
    }

    @Override
    public void onClick(final View v) {
        // One debounce covers every button, the sheet's included: after a click accepted at 0 ms,
        // a tap at 800 ms is dropped and one at 1200 ms goes through.
        if (System.currentTimeMillis() - mLastClick > 1000) {
            mLastClick = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.user_head:
                    if (mTopicVo != null) {
                        UserHomePageActivity.start(this, mTopicVo.casualTalk.publishUserId);
                    }
                    break;
                case R.id.tag:
                    AnalyticsUtil.trackEvent(this, "EVENT_INFORMATION_LIST_CLICK_THEME");
                    // The tag only gets this listener in initData, so mTopicVo is set whenever
                    // this case runs.
                    TopicThemeListActivity.start(this, mTopicVo.casualTalk.themeContentId, mTopicVo.casualTalk.themeContentName);
                    break;
                case R.id.comment_button:
                    // A gag state of 0 is the only one allowed to comment; any other state gets
                    // the banned prompt.
                    if (user.getGagState() == 0) {
                        // Mode 0 with no target comments on the topic itself, while reply_comment
                        // uses mode 1 with the chosen commenter's id and nickname.
                        AddTopicCommentActivity.launch(this, String.valueOf(mInfoId), 0, null, null);
                    } else {
                        ToastUtil.showToast(this, getString(R.string.prompt_banned));
                    }
                    break;
                case R.id.praise_button:
                    doPraise();
                    break;
                case R.id.operation_button:
                    showOperationDialog();
                    break;
                case R.id.btn_reload:
                    getInfo();
                    break;
                case R.id.cancel:
                    mOperationDialog.dismiss();
                    break;
                case R.id.reply_comment:
                    mOperationDialog.dismiss();
                    // The reply screen opens 350 ms after the sheet is dismissed, posted through
                    // the application object; the gag check runs when it fires.
                    App.getApplication().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (user.getGagState() == 0) {
                                AddTopicCommentActivity.launch(TopicCommentActivity.this, String.valueOf(mInfoId), 1, String.valueOf(mTempComment.commentUserId), mTempComment.commentNickName);
                            } else {
                                ToastUtil.showToast(TopicCommentActivity.this, getString(R.string.prompt_banned));
                            }
                        }
                    }, 350);
                    break;
                case R.id.delete_comment:
                    mOperationDialog.dismiss();
                    deleteComment();
                    break;
                case R.id.report:
                    mOperationDialog.dismiss();
                    if (user.getGagState() == 0) {
                        // Report passes the selected comment with the same type code 5.
                        ReportActivity.launch(this, 5, true, null, null, mTempComment, null);
                    } else {
                        ToastUtil.showToast(this, getString(R.string.prompt_banned));
                    }
                    break;
            }
        }
    }

    private void doPraise() {
        // praiseState 0 adds a praise and 1 removes it; other values or a null topic do nothing.
        // Local state changes only after the server confirms with a true module, so nothing has to
        // be rolled back on failure.
        if (mTopicVo != null && mTopicVo.praiseState == 0) {
            ApiClient.addCasualTalkPraise(this, mTopicVo.casualTalk.id, user.getId(), new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse event) {
                    if (!isFinishing()) {
                        if (event.isSuccess() && event.response.getModule()) {
                            mTopicVo.praiseState = 1;
                            mTopicVo.casualTalk.praiseNum += 1;
                            mPraiseTextB.setText(String.valueOf(mTopicVo.casualTalk.praiseNum));
                            mPraiseTextB.setSelected(true);
                        } else {
                            toastIfResumed(event.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    // On error, being offline shows the network toast through ToastUtil, while
                    // other errors toast only while the screen is resumed.
                    if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                        ToastUtil.showToast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getMessage());
                    }
                }
            });
        } else if (mTopicVo != null && mTopicVo.praiseState == 1) {
            ApiClient.updateCasualTalkPraise(this, mTopicVo.casualTalk.id, user.getId(), new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse event) {
                    if (!isFinishing()) {
                        if (event.isSuccess() && event.response.getModule()) {
                            mTopicVo.praiseState = 0;
                            mTopicVo.casualTalk.praiseNum -= 1;
                            mPraiseTextB.setText(String.valueOf(mTopicVo.casualTalk.praiseNum));
                            mPraiseTextB.setSelected(false);
                        } else {
                            toastIfResumed(event.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                        ToastUtil.showToast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * ItemOperationHandler shows the topic's operation sheet, and its callbacks update this
     * screen. Deletion broadcasts and closes, a concern change moves concernState and concernNum
     * by one, and back returns to the main tab.
     */
    private void showOperationDialog() {
        new ItemOperationHandler(this, "detail",
                mTopicVo, new ItemOperationHandler.OperationListener() {
            @Override
            public void onDeleted() {
                ToastUtil.showToast(TopicCommentActivity.this, R.string.delete_success);
                postEventDeleteTopic();
                finish();
            }

            @Override
            public void onConcernChanged(boolean isConcern) {
                if (isConcern) {
                    mTopicVo.concernState = 1;
                    mTopicVo.casualTalk.concernNum += 1;
                    ToastUtil.showToast(TopicCommentActivity.this, R.string.concern_success);
                } else {
                    mTopicVo.concernState = 0;
                    mTopicVo.casualTalk.concernNum -= 1;
                    ToastUtil.showToast(TopicCommentActivity.this, R.string.cancel_concern_success);
                }
            }

            @Override
            public void onBack() {
                Intent intent = new Intent(TopicCommentActivity.this, MainActivity.class);
                // CLEAR_TOP together with the target tab extra brings MainActivity forward on its
                // main tab and drops the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_MAIN);
                startActivity(intent);
                finish();
            }
        }).show2();
    }

    private void deleteComment() {
        if (mTempComment != null) {
            // The id is copied and mTempComment cleared before the request, so the callback does
            // not depend on any later selection.
            final long id = mTempComment.id;
            mTempComment = null;
            ApiClient.deleteCasualTalkComment(TopicCommentActivity.this, id, 5, new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse event) {
                    if (!isFinishing()) {
                        if (event.isSuccess() && event.response.getModule()) {
                            ToastUtil.showToast(TopicCommentActivity.this, R.string.del_comment_success);
                            // TitledItem carries the topic id as its title and the deleted
                            // comment's id in createTime, for subscribers elsewhere.
                            TitledItem event1 = new TitledItem();
                            event1.title = String.valueOf(mInfoId);
                            event1.createTime = id;
                            EventBus.getDefault().post(event1);
                            // Reloads the list and lowers the shown count by one, for example from
                            // 7 to 6.
                            TopicCommentActivity.this.refreshData();
                            updateCommentCount(-1);
                        } else {
                            toastIfResumed(event.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                        ToastUtil.showToast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getMessage());
                    }
                }
            });
        }
    }

    private void postEventDeleteTopic() {
        // The SessionRecord fields carry the deletion: type 5, the topic id in startTime, and the
        // message and comment ids in endTime and duration. This instance's toString() goes in as
        // sender, so its own handler ignores the record.
        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.type = 5;
        sessionRecord.startTime = mTopicVo.casualTalk.id;
        sessionRecord.endTime = mMessageId;
        sessionRecord.duration = mCommentId;
        sessionRecord.message = toString();
        EventBus.getDefault().post(sessionRecord);
    }

    private void postTopicChanged(TopicVo topic) {
        // TopicTag carries the whole topic, with this instance's toString() as the sender tag.
        TopicTag topicTag = new TopicTag(topic, toString());
        EventBus.getDefault().post(topicTag);
    }

    @Subscribe
    public void onEventMainThread(TopicTag tag) {
        // When the ids match, another screen's counters and states are copied onto this topic and
        // the labels redrawn; this instance's own posts are skipped.
        if (!toString().equals(tag.tag) && mTopicVo != null && mTopicVo.casualTalk.id == tag.topic.casualTalk.id) {
            mTopicVo.casualTalk.praiseNum = tag.topic.casualTalk.praiseNum;
            mTopicVo.casualTalk.commentNum = tag.topic.casualTalk.commentNum;
            mTopicVo.casualTalk.concernNum = tag.topic.casualTalk.concernNum;
            mTopicVo.concernState = tag.topic.concernState;
            mTopicVo.praiseState = tag.topic.praiseState;
            mTopicVo.casualTalk.views = tag.topic.casualTalk.views;
            if (mTopicVo.casualTalk.views > 10000) {
                mInfoView.setText(getString(R.string.info_browser)
                        + String.valueOf(Math.floor(mTopicVo.casualTalk.views / 1000.0) / 10.0) + "万");
            } else {
                mInfoView.setText(getString(R.string.info_browser) + String.valueOf(mTopicVo.casualTalk.views));
            }
            mCommentTextT.setText(getString(R.string.comment_num, mTopicVo.casualTalk.commentNum));
            mCommentTextB.setText(String.valueOf(mTopicVo.casualTalk.commentNum));
            mPraiseTextB.setText(String.valueOf(mTopicVo.casualTalk.praiseNum));
            if (mTopicVo.praiseState == 1) {
                mPraiseTextB.setSelected(true);
            } else {
                mPraiseTextB.setSelected(false);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SessionRecord record) {
        // Another screen deleted the same topic (type 5, matching id in startTime), so this screen
        // closes; its own posts are skipped through the sender tag.
        if (!toString().equals(record.message)
                && record.type == 5
                && mInfoId == record.startTime) {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(FlagState event) {
        // An enabled FlagState is taken as a new comment: reload the list and add one to the
        // count.
        if (event != null && event.enabled) {
            refreshData();
            updateCommentCount(1);
        }
    }

    /**
     * Adds count to commentNum and redraws both comment labels; it needs mTopicVo and the views
     * from initView to be set.
     */
    public void updateCommentCount(int count) {
        mTopicVo.casualTalk.commentNum = mTopicVo.casualTalk.commentNum + count;
        mCommentTextT.setText(getString(R.string.comment_num, mTopicVo.casualTalk.commentNum));
        mCommentTextB.setText(String.valueOf(mTopicVo.casualTalk.commentNum));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back broadcasts the current topic so other screens can sync their counters, then
        // finishes. It returns false without passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTopicVo != null) {
                postTopicChanged(mTopicVo);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
