/*
 * Loads one clue by id from getInformationByParentId and builds the screen from the first item;
 * the second item, if any, is kept as the re-submission. A clue marked deleted closes at once and
 * broadcasts its deletion. Otherwise initView, initData, initPager and updateInfoView run in that
 * order, because the later steps use views found by initView. Praise, concern and comment counts
 * change only after the server confirms, and each change is broadcast on EventBus, as InfoTag,
 * SessionRecord or TimedTitle, so other screens can update. A SwitchState event from the comment
 * editor reloads the comment tab. The public getters and updateCommentCount give access to the
 * loaded clue.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationListResponse;
import com.aldelin.linkage.dialog.ItemOperationHandler;
import com.aldelin.linkage.event.InfoTag;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.SwitchState;
import com.aldelin.linkage.event.TimedTitle;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.ClueCommentListFragment;
import com.aldelin.linkage.ui.fragment.ClueOfficialCommentFragment;
import com.aldelin.linkage.ui.fragment.CluePraiseListFragment;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.linkage.widget.ScrollableHelper;
import com.aldelin.linkage.widget.ScrollableLayout;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 线索详情：线索正文、官方回复、评论、点赞。
 * The clue is read by id with its re-submissions (getInformationByParentId: the clue first, then
 * the re-submissions); its header scrolls away above three tabs, the official handling, the
 * comments and the praisers, whose fragments read the clue from here.
 */
public class ClueDetailActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys; launch always writes all of them.
     */
    public static final String EXTRA_CLUE = "clue";
    public static final String EXTRA_CLUE_ID = "clue_id";
    public static final String EXTRA_IS_MINE = "is_mine";
    public static final String EXTRA_OPEN_COMMENTS = "open_comments";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_COMMENT_ID = "comment_id";
    public static final String EXTRA_FROM_DATA_CENTER = "from_data_center";

    /**
     * True when the clue is opened from the data centre: comments then offer no actions (the
     * comment fragment returns early on it). Read from the launch's fromDataCenter.
     */
    public boolean unFromDataCenter = true;

    /**
     * Null until the first successful load; postClueChanged and updateCommentCount ignore calls
     * before then.
     */
    private InformationVo mClue;
    /**
     * The second item of the load, or null when the clue has no re-submission.
     */
    private InformationVo mClueSp1;

    /**
     * Id as text; it must be numeric, as postEventDeleteClue parses it with Long.parseLong.
     */
    private String mClueId;
    /**
     * On the user's own clue, the certification icon follows the current user rather than the
     * clue.
     */
    private boolean mIsMine;
    /**
     * Opens the comment tab (index 1) instead of the official tab.
     */
    private boolean mOpenComments;
    /**
     * Both default to 0 and are only passed on in the deletion event.
     */
    private long mMessageId;
    private long mCommentId;

    /**
     * These views are set by initView after a successful load and are null before it.
     */
    private ScrollableLayout mScrollableLayout;
    private ViewPager mViewPager;
    private TextView[] mTabs;
    private Fragment[] mFragments;
    private TextView mInfoView;
    private TextView mCommentText;
    private TextView mPraiseText;
    /**
     * Time of the last accepted tap in milliseconds; it starts at 0, so the first tap always
     * passes.
     */
    private long mLastClick;

    /**
     * clue may be null, in which case clueId gives the clue.
     */
    public static void launch(Activity activity, InformationVo clue, String clueId, boolean isMine,
                              boolean openComments, long messageId, long commentId, boolean fromDataCenter) {
        Intent intent = new Intent(activity, ClueDetailActivity.class);
        intent.putExtra(EXTRA_CLUE, clue);
        intent.putExtra(EXTRA_CLUE_ID, clueId);
        intent.putExtra(EXTRA_IS_MINE, isMine);
        intent.putExtra(EXTRA_OPEN_COMMENTS, openComments);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_COMMENT_ID, commentId);
        intent.putExtra(EXTRA_FROM_DATA_CENTER, fromDataCenter);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        // Must precede getInfo, which needs mClueId.
        processIntent(getIntent());
        setContentView(R.layout.activity_clue_detail);
        setTitle(R.string.clue_detail);
        // The back arrow broadcasts the clue's state before closing, like the back key in
        // onKeyDown.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postClueChanged();
                finish();
            }
        });
        getInfo();
    }

    private void processIntent(Intent intent) {
        // The callers pass the clue as null and its id as text; a passed clue only gives its id.
        InformationVo clue = (InformationVo) intent.getSerializableExtra(EXTRA_CLUE);
        mClueId = clue != null ? String.valueOf(clue.information.id) : intent.getStringExtra(EXTRA_CLUE_ID);
        mIsMine = intent.getBooleanExtra(EXTRA_IS_MINE, false);
        mOpenComments = intent.getBooleanExtra(EXTRA_OPEN_COMMENTS, false);
        mMessageId = intent.getLongExtra(EXTRA_MESSAGE_ID, 0);
        mCommentId = intent.getLongExtra(EXTRA_COMMENT_ID, 0);
        // Absent extra reads as false.
        unFromDataCenter = intent.getBooleanExtra(EXTRA_FROM_DATA_CENTER, false);
    }

    /**
     * Null until the clue has loaded.
     */
    public InformationVo getClue() {
        return mClue;
    }

    public InformationVo getClueSp1() {
        return mClueSp1;
    }

    private void getInfo() {
        // Offline, no request is made and the reload panel shows at once.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorView(getString(R.string.errcode_network_unavailable));
            return;
        }
        ApiClient.getInformationByParentId(this, mClueId, new GatewayCallback<InformationListResponse>() {
            @Override
            public void onSuccess(InformationListResponse event) {
                if (isFinishing()) {
                    return;
                }
                // A refusal and an empty list both end on the error view.
                List<InformationVo> list = event.isSuccess() ? event.response.getModule() : null;
                if (list == null || list.isEmpty()) {
                    showErrorView(event.getErrorMessage());
                    return;
                }
                // The first is the clue itself; the next is its (first) re-submission.
                mClue = list.get(0);
                mClueSp1 = list.size() > 1 ? list.get(1) : null;
                // delState 1 marks a deleted clue: show a notice, tell the lists, and close.
                if (mClue.information.delState == 1) {
                    ToastUtil.showToast(ClueDetailActivity.this, R.string.info_deleted_remind);
                    postEventDeleteClue();
                    finish();
                    return;
                }
                // Hides the reload panel left by an earlier failure.
                findViewById(R.id.ll_reload).setVisibility(View.GONE);
                initView();
                initData();
                initPager();
                updateInfoView();
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                // The reload panel lets the user try again.
                showErrorView(error.getMessage());
            }
        });
    }

    /**
     * Shows the message both as a toast and in the reload panel; the reload button goes through
     * onClick, so a tap within a second of the last tap is ignored.
     */
    private void showErrorView(String error) {
        toastIfResumed(error);
        findViewById(R.id.ll_reload).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_error)).setText(error);
        View reload = findViewById(R.id.btn_reload);
        reload.setVisibility(View.VISIBLE);
        reload.setOnClickListener(this);
    }

    private void initView() {
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_official),
                (TextView) findViewById(R.id.tab_comment), (TextView) findViewById(R.id.tab_praise)};
        // All taps on this screen go to onClick.
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mInfoView = (TextView) findViewById(R.id.tv_browser);
        mCommentText = (TextView) findViewById(R.id.comment_text);
        mPraiseText = (TextView) findViewById(R.id.praise_text);
        findViewById(R.id.user_head).setOnClickListener(this);
        findViewById(R.id.comment_button).setOnClickListener(this);
        findViewById(R.id.praise_button).setOnClickListener(this);
        findViewById(R.id.operation_button).setOnClickListener(this);
    }

    private void initData() {
        Information information = mClue.information;
        RemoteCircleImageView photo = (RemoteCircleImageView) findViewById(R.id.user_head);
        if (mClue.publishUserHeaderUrl != null) {
            photo.setImageUri(mClue.publishUserHeaderUrl);
        } else {
            photo.setImageResource(R.drawable.icon_default_user_head);
        }
        // On the user's own clue his certification is shown, as in the lists.
        boolean certified = mIsMine ? user.getCertifiedType() > 0 : mClue.certifiedType > 0;
        findViewById(R.id.v_icon).setVisibility(certified ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.user_name)).setText(information.nickName);
        ((TextView) findViewById(R.id.publish_time)).setText(DateFormatUtil.formatDateTimeMinute(information.publishDate));
        TextView status = (TextView) findViewById(R.id.status);
        // Colour, text and background of the status come from the state together with reSubmit.
        status.setTextColor(ActivityCompat.getColor(this, Information.getStateColorRes(information.state, information.reSubmit)));
        status.setText(Information.getStateStringRes(information.state, information.reSubmit));
        ((ImageView) findViewById(R.id.status_bg)).setImageResource(Information.getStateBGRes(information.state, information.reSubmit));

        TextView content = (TextView) findViewById(R.id.content);
        TextView tag = (TextView) findViewById(R.id.tag);
        // Without a theme the tag is hidden; with one, the tag shows its name and the text is
        // padded at the start to the width given by tag_theme_space.
        if (TextUtils.isEmpty(mClue.themeContentName)) {
            tag.setVisibility(View.GONE);
            content.setText(information.contentText);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(mClue.themeContentName);
            tag.getPaint().setFakeBoldText(true);
            tag.setOnClickListener(this);
            // 添加文字用于占位
            content.setText(TextPadder.padToWidth(content, getResources().getDimensionPixelOffset(R.dimen.tag_theme_space))
                    + information.contentText);
        }
        TextView address = (TextView) findViewById(R.id.address);
        address.setText(information.address);
        address.setOnClickListener(this);

        // One grid image per attachment, thumbnail for the cell and full file for the preview; no
        // attachments gives an empty grid.
        ArrayList<NineGridImageInfo> images = new ArrayList<>();
        List<AttachFile> attachFiles = mClue.imgAttachFiles;
        if (attachFiles != null) {
            for (AttachFile file : attachFiles) {
                NineGridImageInfo image = new NineGridImageInfo();
                image.setThumbnailUrl(file.thumbnailImgUrl);
                image.setOriginalUrl(file.physicsFullFileName);
                images.add(image);
            }
        }
        ((NineGridView) findViewById(R.id.nineGrid)).setAdapter(new ImagePreviewAdapter(mContext, images));
        showViews();
        showCounts();
    }

    /**
     * Counts above 10000 are shown in 万, cut down to one decimal. Example: 12345 / 1000.0 =
     * 12.345, floor 12, / 10 = 1.2, giving "1.2万"; 20000 gives "2.0万"; 10000 itself is shown as
     * "10000".
     */
    private void showViews() {
        long views = mClue.information.views;
        if (views > 10000) {
            mInfoView.setText(getString(R.string.info_browser) + String.valueOf(Math.floor(views / 1000.0) / 10.0) + "万");
        } else {
            mInfoView.setText(getString(R.string.info_browser) + String.valueOf(views));
        }
    }

    /**
     * Tab 1 is comments and tab 2 praise; the praise count is drawn selected while this user's
     * praiseState is 1.
     */
    private void showCounts() {
        mTabs[1].setText(getString(R.string.clue_tab_comment, mClue.information.commentNum));
        mTabs[2].setText(getString(R.string.clue_tab_praise, mClue.information.praiseNum));
        mCommentText.setText(String.valueOf(mClue.information.commentNum));
        mPraiseText.setText(String.valueOf(mClue.information.praiseNum));
        mPraiseText.setSelected(mClue.praiseState == 1);
    }

    /**
     * The tabs are made once the clue is known: the comment tab reads it when created.
     */
    private void initPager() {
        long clueId = mClue.information.id;
        mFragments = new Fragment[]{ClueOfficialCommentFragment.newInstance(clueId),
                ClueCommentListFragment.newInstance(clueId), CluePraiseListFragment.newInstance(clueId)};
        // A limit of two keeps all three fragments alive, so onEventMainThread can reach the
        // comment fragment at index 1 at any time.
        mViewPager.setOffscreenPageLimit(mFragments.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }
        });
        mViewPager.addOnPageChangeListener(this);
        // Setting the item that is already current does not notify the listener, so onPageSelected
        // is called directly to mark the tab and set the scroll provider.
        int current = mOpenComments ? 1 : 0;
        mViewPager.setCurrentItem(current);
        onPageSelected(current);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the tab at position is drawn selected.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
        }
        // The header scrolls back down only when the shown tab's list is at its top.
        mScrollableLayout.getHelper().setViewProvider((ScrollableHelper.ScrollableViewProvider) mFragments[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateInfoView() {
        // One view is counted by the server; the count goes up here once it confirms.
        ApiClient.updateInfoViews(null, mClue.information.id, 0, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse event) {
                if (!isFinishing()) {
                    // The count rises only when the module is true.
                    if (event.isSuccess() && event.response.getModule()) {
                        mClue.information.views = mClue.information.views + 1;
                        showViews();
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

    @Override
    public void onClick(View v) {
        // Taps closer than a second to the last one are dropped, as on the topic detail.
        if (System.currentTimeMillis() - mLastClick <= 1000) {
            return;
        }
        // Only accepted taps move the timer, so a rapid series of taps passes one tap per second.
        mLastClick = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.btn_reload:
                getInfo();
                break;
            case R.id.tab_official:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab_comment:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tab_praise:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.user_head:
                UserHomePageActivity.start(this, mClue.information.publishUserId);
                break;
            case R.id.address:
                // The place on the map: baiduY is the latitude, baiduX the longitude.
                MapActivity.launch(this, mClue.information.baiduY, mClue.information.baiduX);
                break;
            case R.id.tag:
                AnalyticsUtil.trackEvent(this, "EVENT_INFORMATION_LIST_CLICK_THEME");
                ClueThemeListActivity.start(this, mClue.information.themeContentId, mClue.themeContentName, false);
                break;
            case R.id.comment_button:
                // checkLogin handles the not-logged-in case itself; a gag state other than 0
                // blocks commenting with a notice.
                if (user.checkLogin(this)) {
                    if (user.getGagState() == 0) {
                        // Type 0 with no reply user: a plain comment on the clue.
                        AddClueCommentActivity.launch(this, mClueId, 0, null, null);
                    } else {
                        ToastUtil.showToast(this, getString(R.string.prompt_banned));
                    }
                }
                break;
            case R.id.praise_button:
                if (user.checkLogin(this)) {
                    doPraise();
                }
                break;
            case R.id.operation_button:
                showOperationDialog();
                break;
        }
    }

    /**
     * praiseState 0 adds a praise, 1 takes it back; the state changes once the server confirms,
     * and the praisers' tab is told to reload.
     */
    private void doPraise() {
        final boolean add = mClue.praiseState == 0;
        GatewayCallback<BooleanResponse> callback = new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse event) {
                if (!isFinishing()) {
                    if (event.isSuccess() && event.response.getModule()) {
                        // Example: praiseState 0 and praiseNum 4 become 1 and 5 after the server
                        // confirms; taking the praise back reverses this.
                        mClue.praiseState = add ? 1 : 0;
                        mClue.information.praiseNum += add ? 1 : -1;
                        showCounts();
                        EventBus.getDefault().post(new TimedTitle());
                        postClueChanged();
                    } else {
                        toastIfResumed(event.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                // Offline shows a fixed message at once; otherwise the request error is shown.
                if (!NetworkUtils.isNetworkAvailable(ClueDetailActivity.this)) {
                    ToastUtil.showToast(ClueDetailActivity.this, R.string.errcode_network_unavailable);
                } else {
                    toastIfResumed(error.getMessage());
                }
            }
        };
        // A new praise is added; an existing one is updated through updatePraise.
        if (add) {
            ApiClient.addPraise(this, mClue.information.id, user.getId(), callback);
        } else {
            ApiClient.updatePraise(this, mClue.information.id, user.getId(), callback);
        }
    }

    private void showOperationDialog() {
        // The dialog works on the whole clue; its listener updates this screen after each action.
        new ItemOperationHandler(this, "detail", mClue, new ItemOperationHandler.OperationListener() {
            @Override
            public void onDeleted() {
                ToastUtil.showToast(ClueDetailActivity.this, R.string.delete_success);
                postEventDeleteClue();
                finish();
            }

            @Override
            public void onConcernChanged(boolean isConcern) {
                // The concern state and count change locally, and the new state is broadcast to
                // the lists.
                mClue.concernState = isConcern ? 1 : 0;
                mClue.information.concernNum += isConcern ? 1 : -1;
                ToastUtil.showToast(ClueDetailActivity.this, isConcern ? R.string.concern_success : R.string.cancel_concern_success);
                postClueChanged();
            }

            @Override
            public void onBack() {
                Intent intent = new Intent(ClueDetailActivity.this, MainActivity.class);
                // CLEAR_TOP closes the activities above an existing MainActivity, which then opens
                // on the main tab.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_MAIN);
                startActivity(intent);
                finish();
            }
        }).show2();
    }

    /**
     * Broadcast that the clue is gone, as the lists expect it: type 0, startTime the clue id,
     * endTime the message and duration the comment it was opened from, message the sender.
     */
    private void postEventDeleteClue() {
        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.type = 0;
        // Throws NumberFormatException if mClueId is not numeric.
        sessionRecord.startTime = Long.parseLong(mClueId);
        sessionRecord.endTime = mMessageId;
        sessionRecord.duration = mCommentId;
        // The sender tag is this activity's toString.
        sessionRecord.message = toString();
        EventBus.getDefault().post(sessionRecord);
    }

    /** Tells the lists the clue's counters and states, tagged so this screen skips its own. */
    public void postClueChanged() {
        if (mClue != null) {
            // The tag is this activity's toString, so a receiver can tell its own broadcasts
            // apart.
            EventBus.getDefault().post(new InfoTag(mClue, toString()));
        }
    }

    /**
     * Adds count to the stored total and redraws; for example 5 with count 1 shows 6. Ignored
     * before the clue has loaded.
     */
    public void updateCommentCount(int count) {
        if (mClue != null) {
            mClue.information.commentNum = mClue.information.commentNum + count;
            showCounts();
        }
    }

    @Subscribe
    public void onEventMainThread(SwitchState event) {
        // A comment was sent from AddClueCommentActivity: the comments reload and count one more.
        if (event != null && event.enabled && mFragments != null) {
            ((ClueCommentListFragment) mFragments[1]).reloadData();
            // The comment tab reloads, the count rises by one, and the lists are told.
            updateCommentCount(1);
            postClueChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key broadcasts the clue's state before the usual back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postClueChanged();
        }
        return super.onKeyDown(keyCode, event);
    }
}
