/*
 * Runs the "mine" screen: it binds the header, score, gold, draft and entry views once, then
 * refreshes them from cached values on every resume. Network requests fire only when a cached
 * timestamp or marker allows it, and each callback writes its result back into fields and
 * re-renders the same view. The header, sign-in state, score, gold and draft count each have their
 * own update method. Two EventBus subscribers adjust the score and gold caches from outside
 * events. One click handler routes every tappable view to another screen, mostly after a login
 * check.
 */
package com.aldelin.linkage.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Draft;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.entity.SignScore;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.api.response.SignScoreResponse;
import com.aldelin.linkage.api.response.SumGoldResponse;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.event.LevelRange;
import com.aldelin.linkage.event.Marker2;
import com.aldelin.linkage.greendao.DraftDao;
import com.aldelin.linkage.ui.activity.AboutActivity;
import com.aldelin.linkage.ui.activity.AttentionListActivity;
import com.aldelin.linkage.ui.activity.CreditActivity;
import com.aldelin.linkage.ui.activity.DataCenterActivity;
import com.aldelin.linkage.ui.activity.DraftActivity;
import com.aldelin.linkage.ui.activity.FansListActivity;
import com.aldelin.linkage.ui.activity.FeedbackActivity;
import com.aldelin.linkage.ui.activity.GridVerificationActivity;
import com.aldelin.linkage.ui.activity.InviteFriendsActivity;
import com.aldelin.linkage.ui.activity.MedalWallActivity;
import com.aldelin.linkage.ui.activity.MyCommentActivity;
import com.aldelin.linkage.ui.activity.MyConcernActivity;
import com.aldelin.linkage.ui.activity.MyLevelActivity;
import com.aldelin.linkage.ui.activity.PersonalInformationActivity;
import com.aldelin.linkage.ui.activity.ScoreMallListActivity;
import com.aldelin.linkage.ui.activity.SettingActivity;
import com.aldelin.linkage.ui.activity.SignInRecordActivity;
import com.aldelin.linkage.ui.activity.UserClueActivity;
import com.aldelin.linkage.ui.activity.UserSignInActivity;
import com.aldelin.linkage.ui.activity.UserTopicActivity;
import com.aldelin.linkage.ui.base.BaseFragment;
import com.aldelin.linkage.util.ExpiryPolicy;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.linkage.preview.ImagePreviewAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.query.CountQuery;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private ScrollView mScrollView;
    private View mUserLayout;
    private RemoteImageView mUserImage;
    private TextView mUserNick;
    private LinearLayout mUserSignLayout;
    private TextView mUserSign;
    private View myUserSign;
    private ImageView mUserAuthentication;
    private TextView level;
    private View mScoreLayout;
    private TextView mScoreView;
    private TextView mScoreType;
    private TextView mDraftCount;
    /**
     * Both count queries are built for one user id, held in mDraftUserId, and reused until that id
     * changes.
     */
    private CountQuery<Draft> mDraftCountQuery;
    private CountQuery<Draft> mDraftUnReadQuery;
    private String mDraftUserId;

    private View mGoldLayout;
    private TextView mGoldView;
    /**
     * -1 means the gold total is not yet known; the display stays blank until a request or a
     * LevelRange event sets a value of 0 or more.
     */
    private int mGold = -1;
    /**
     * Stays 0 until a gold request succeeds. After that, updateGoldView does not request again
     * until a LevelRange event puts it back to 0.
     */
    private long mRequestGoldTime;
    /**
     * Set when a sign-state request is sent and again when it succeeds; updateSignView asks
     * ExpiryPolicy whether it is old enough to query again.
     */
    private long mRequestSignTime;
    /**
     * Set only after a successful user-info fetch; updateUserView uses it to decide whether to
     * refetch.
     */
    private long mRequestUserTime;
    private View vDividerData;
    private TextView mDataCenter;
    private View vDividerSign;
    private TextView mAauthentication;//(认证入口)
    private View vDividerGrid;
    private TextView tvGrid;//(网格参与)

    /**
     * 当天已签到用户的id，未签到时为null
     */
    private String mSignUserId;

    @Override
    public void initParams() {
        // The title bar is shown and the left button is made invisible rather than gone, so the
        // title keeps its position.
        mActionBarHost.setTitleBarVisibility(true);
        setTitle(R.string.mine);
        getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE); //隐藏但保留占位
        initActionBar();

        mScrollView = rootView.findViewById(R.id.scroll_view);

        mUserLayout = rootView.findViewById(R.id.user_layout);
        // The header widgets are looked up inside mUserLayout, so the header layout must contain
        // these ids.
        mUserImage = mUserLayout.findViewById(R.id.user_image);
        mUserAuthentication = mUserLayout.findViewById(R.id.user_authentication);
        mUserNick = mUserLayout.findViewById(R.id.user_nick);
        mUserSignLayout = mUserLayout.findViewById(R.id.lv_user_sign);
        mUserSign = mUserLayout.findViewById(R.id.user_sign);
        level = mUserLayout.findViewById(R.id.tv_level);
        myUserSign = mUserLayout.findViewById(R.id.my_user_sign);

        mScoreLayout = rootView.findViewById(R.id.user_score_layout);
        mScoreView = rootView.findViewById(R.id.user_score);
        mScoreType = rootView.findViewById(R.id.user_score_type);
        mDraftCount = rootView.findViewById(R.id.draft_count);

        mGoldLayout = rootView.findViewById(R.id.user_gold_layout);
        mGoldView = rootView.findViewById(R.id.user_gold);

        vDividerData = rootView.findViewById(R.id.view_divider1);
        mDataCenter = rootView.findViewById(R.id.data_center);
        vDividerSign = rootView.findViewById(R.id.view_divider2);
        mAauthentication = rootView.findViewById(R.id.user_sign_authentication);
        vDividerGrid = rootView.findViewById(R.id.view_divider3);
        tvGrid = rootView.findViewById(R.id.grid_participant);

        // Every registered view funnels into onClick, which switches on the view id; a view added
        // here needs a matching case there.
        level.setOnClickListener(this);
        mUserSign.setOnClickListener(this);
        mUserImage.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);

        rootView.findViewById(R.id.my_medal).setOnClickListener(this);
        rootView.findViewById(R.id.score_mall).setOnClickListener(this);
        rootView.findViewById(R.id.gold_mall).setOnClickListener(this);
        rootView.findViewById(R.id.my_attention).setOnClickListener(this);
        rootView.findViewById(R.id.my_fans).setOnClickListener(this);

        rootView.findViewById(R.id.my_module_clue).setOnClickListener(this);
        rootView.findViewById(R.id.my_module_topic).setOnClickListener(this);
        rootView.findViewById(R.id.my_module_attention).setOnClickListener(this);
        rootView.findViewById(R.id.my_module_comment).setOnClickListener(this);

        rootView.findViewById(R.id.about_us).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        rootView.findViewById(R.id.invite_friends).setOnClickListener(this);
        mDataCenter.setOnClickListener(this);
        mAauthentication.setOnClickListener(this);
        tvGrid.setOnClickListener(this);

        rootView.findViewById(R.id.draft).setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_personal;
    }

    private void initActionBar() {
        // The settings icon opens the settings screen only when checkLogin accepts the current
        // user.
        ActionBarHost.ActionItem settingIcon = new ActionBarHost.ActionItem(null, R.drawable.myinfo_icon_set, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            }
        });
        mActionBarHost.addIconActionButton(settingIcon);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen. The header is chosen by login state, and the gold
        // row is hidden entirely when logged out.
        super.onResume();

        if (user.isLogin()) {
            updateUserView();
            mGoldLayout.setVisibility(View.VISIBLE);
        } else {
            updateNoUserView();
            mGoldLayout.setVisibility(View.GONE);
        }
        updateSignView();
        // Re-enables the sign button, which a pending sign-in request disables, so it cannot stay
        // disabled after leaving the screen mid-request.
        mUserSign.setEnabled(true);
        // Passing true allows updateScoreView to reload rank data when it is missing or stale.
        updateScoreView(true);
        updateGoldView();
        updateDraftCount();
    }

    @Override
    public void onTopBarClickListener() {
        // Scrolls the page back to the top when the title bar is tapped.
        mScrollView.scrollTo(0, 0);
    }

    private void updateNoUserView() {
        // Resets the header and hides the data center, certification and grid entries with their
        // dividers, plus the badge and level, because those depend on a logged-in user.
        mUserImage.setImageResource(R.drawable.icon_default_user_head);
        mUserNick.setText(getString(R.string.not_login));
        vDividerData.setVisibility(View.GONE);
        mDataCenter.setVisibility(View.GONE);
        vDividerSign.setVisibility(View.GONE);
        mAauthentication.setVisibility(View.GONE);
        vDividerGrid.setVisibility(View.GONE);
        tvGrid.setVisibility(View.GONE);
        mUserAuthentication.setVisibility(View.GONE);
        level.setVisibility(View.GONE);
    }

    private void updateUserView() {
        // With no avatar URL the bundled default image is used instead of a remote load.
        if (TextUtils.isEmpty(user.getHeaderUrl())) {
            mUserImage.setImageResource(R.drawable.icon_default_user_head);
        } else {
            mUserImage.setImageUri(user.getHeaderUrl());
        }
        if (TextUtils.isEmpty(user.getNickName())) {
            // With no nickname, the last four characters of the mobile number fill the display
            // format; a number ending in 5678 shows the format filled with 5678.
            String phone = user.getMobile();
            mUserNick.setText(String.format(getString(R.string.format_display_mobile),
                    phone.substring(phone.length() - 4)));
        } else {
            mUserNick.setText(user.getNickName());
        }
        // 按认证类型、数据中心状态及是否余杭版本控制各入口的显示
        if (user.getCertifiedType() > 0 && user.getDataCenterState() > 0
                && getString(R.string.app_name).equals(getString(R.string.string_yuhang))) {
            // This branch and the three after it are chosen by how many of three tests hold:
            // certified type above 0, data center state above 0, and app_name equal to
            // string_yuhang. All three true shows every entry and divider.
            vDividerData.setVisibility(View.VISIBLE);
            mDataCenter.setVisibility(View.VISIBLE);
            vDividerSign.setVisibility(View.VISIBLE);
            mAauthentication.setVisibility(View.VISIBLE);
            mUserAuthentication.setVisibility(View.VISIBLE);
            vDividerGrid.setVisibility(View.VISIBLE);
            tvGrid.setVisibility(View.VISIBLE);
        } else if(
                (user.getCertifiedType() > 0 && user.getDataCenterState() > 0
                        && !getString(R.string.app_name).equals(getString(R.string.string_yuhang)))
                || (user.getCertifiedType() > 0 && user.getDataCenterState() <= 0
                        && getString(R.string.app_name).equals(getString(R.string.string_yuhang)))
                || (user.getCertifiedType() <= 0 && user.getDataCenterState() > 0
                        && getString(R.string.app_name).equals(getString(R.string.string_yuhang)))
        ){
            // This branch covers exactly two tests true. With data center state above 0 the sign
            // divider shows and the grid divider hides; otherwise the reverse. For example,
            // certified with the matching app name but no data center shows certification, badge,
            // grid divider and grid entry, and hides the data center entry and sign divider.
            if(user.getDataCenterState() > 0){
                vDividerSign.setVisibility(View.VISIBLE);
                vDividerGrid.setVisibility(View.GONE);
            } else{
                vDividerSign.setVisibility(View.GONE);
                vDividerGrid.setVisibility(View.VISIBLE);
            }
            vDividerData.setVisibility(View.VISIBLE);
            mDataCenter.setVisibility(user.getDataCenterState() > 0 ? View.VISIBLE : View.GONE);
            mAauthentication.setVisibility(user.getCertifiedType() > 0 ? View.VISIBLE : View.GONE);
            mUserAuthentication.setVisibility(user.getCertifiedType() > 0 ? View.VISIBLE : View.GONE);
            tvGrid.setVisibility(getString(R.string.app_name).equals(getString(R.string.string_yuhang)) ? View.VISIBLE : View.GONE);
        } else if (
                (user.getCertifiedType() > 0 && user.getDataCenterState() <= 0
                        && !getString(R.string.app_name).equals(getString(R.string.string_yuhang)))
                || (user.getCertifiedType() <= 0 && user.getDataCenterState() > 0
                        && !getString(R.string.app_name).equals(getString(R.string.string_yuhang)))
                || (user.getCertifiedType() <= 0 && user.getDataCenterState() <= 0
                        && getString(R.string.app_name).equals(getString(R.string.string_yuhang)))
        ){
            // This branch covers exactly one test true. Only the entry for that test shows, with
            // the data divider, and both the sign and grid dividers stay hidden. The final else
            // covers none true and hides everything.
            vDividerData.setVisibility(View.VISIBLE);
            mDataCenter.setVisibility(user.getDataCenterState() > 0 ? View.VISIBLE : View.GONE);
            vDividerSign.setVisibility(View.GONE);
            mAauthentication.setVisibility(user.getCertifiedType() > 0 ? View.VISIBLE : View.GONE);
            mUserAuthentication.setVisibility(user.getCertifiedType() > 0 ? View.VISIBLE : View.GONE);
            vDividerGrid.setVisibility(View.GONE);
            tvGrid.setVisibility(getString(R.string.app_name).equals(getString(R.string.string_yuhang)) ? View.VISIBLE : View.GONE);
        }else {
            vDividerData.setVisibility(View.GONE);
            mDataCenter.setVisibility(View.GONE);
            vDividerSign.setVisibility(View.GONE);
            mAauthentication.setVisibility(View.GONE);
            mUserAuthentication.setVisibility(View.GONE);
            vDividerGrid.setVisibility(View.GONE);
            tvGrid.setVisibility(View.GONE);
        }



        level.setVisibility(View.VISIBLE);
        // The grade is shown with an LV prefix, so grade 3 reads LV3.
        String lv = String.valueOf(user.getGrade());
        if (!TextUtils.isEmpty(lv)) {
            level.setText("LV" + lv);
        }

        // The refetch calls updateUserView again on success. By then mRequestUserTime has just
        // been set, so that second pass does not trigger another fetch.
        if (ExpiryPolicy.isExpired(mRequestUserTime)) {
            updateUserInformation();
        }
    }

    private void updateScoreView(boolean isRequestData) {
        // Renders from the rank cached in App. A null rank hides the whole score row and clears
        // its texts.
        Rank rank = App.getApplication().getRank();
        if (rank == null) {
            mScoreLayout.setVisibility(View.GONE);
            mScoreView.setText("");
            mScoreType.setText("");
        } else {//有rank
            mScoreLayout.setVisibility(View.VISIBLE);
            mScoreView.setText(String.valueOf(rank.pointsStatistics.sumPoints));

            String changeType = "";
            // hasExchange 1 and 2 map to the two prompt strings; 0 and any other value leave the
            // prompt blank.
            if (rank.hasExchange == 0) {
                changeType = "";
            } else if (rank.hasExchange == 1) {
                changeType = getString(R.string.prompt_change_gift);
            } else if (rank.hasExchange == 2) {
                changeType = getString(R.string.prompt_change_phone);
            }
            mScoreType.setText(changeType);
        }
        // A reload is requested only when the caller allows it, and the rank is missing, expired,
        // or its lastUpdateTime differs from that of its points statistics.
        if (isRequestData && (rank == null || ExpiryPolicy.isExpired(rank.lastUpdateTime)
                || rank.lastUpdateTime != rank.pointsStatistics.lastUpdateTime)) {
            // 排名数据缺失、过期或与积分统计不一致时重新加载
            App.getApplication().loadRankAndScore(null, new GatewayCallback<RankResponse>() {
                @Override
                public void onSuccess(RankResponse rankResponse) {
                    if (!isFinishing()) {
                        // The callback passes false, so re-rendering after a reload cannot start
                        // another reload.
                        updateScoreView(false);
                    }
                }
            });
        }
    }

    private void updateGoldView() {
        // A negative mGold means unknown and is shown as blank, as is any value while logged out.
        if (user.isLogin() && mGold >= 0) {
            mGoldView.setText(String.valueOf(mGold));
        } else {
            mGoldView.setText("");
        }

        // A request is made only with network, a logged-in user and no earlier successful fetch. A
        // failed or unsuccessful response leaves mRequestGoldTime at 0, so the next resume
        // retries.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && user.isLogin()
                && mRequestGoldTime <= 0) {
            ApiClient.getMyGoldStatistics(null, new GatewayCallback<SumGoldResponse>() {
                @Override
                public void onSuccess(SumGoldResponse response) {
                    if (!isFinishing() && response.isSuccess()) {
                        // Setting the time before the recursive updateGoldView call keeps that
                        // call from issuing a second request.
                        mRequestGoldTime = System.currentTimeMillis();
                        // A response without a module counts as zero gold rather than unknown.
                        if (response.response.getModule() == null) {
                            mGold = 0;
                        } else {
                            mGold = response.response.getModule().sumGolds;
                        }
                        updateGoldView();
                    }
                }
            });
        }
    }

    private void updateDraftCount() {
        // Logged out, the badge is cleared and no database query runs.
        if (!user.isLogin()) {
            mDraftCount.setText("");
        } else {
            // The queries are rebuilt on the first call or after an account switch, so counts
            // never come from a previous user's drafts.
            if (!user.getId().equals(mDraftUserId) || mDraftCountQuery == null) {
                mDraftUserId = user.getId();
                //草稿箱查询当前用户总草稿数
                mDraftCountQuery = App.getApplication()
                        .getDaoSession()
                        .getDraftDao()
                        .queryBuilder()
                        .where(DraftDao.Properties.type.eq(1),
                                DraftDao.Properties.userId.eq(user.getId())).buildCount();
                //草稿箱查询未读草稿数
                mDraftUnReadQuery = App.getApplication()
                        .getDaoSession()
                        .getDraftDao()
                        .queryBuilder()
                        .where(DraftDao.Properties.type.eq(1),
                                DraftDao.Properties.userId.eq(user.getId()),
                                DraftDao.Properties.readState.eq(0)).buildCount();
            }
            // Each count runs against the database on every resume; only the query objects are
            // cached.
            long count = mDraftCountQuery.count();
            long unReadCount = mDraftUnReadQuery.count();
            // The number shows only when drafts exist. The selected state marks unread drafts; for
            // example, 3 drafts with 1 unread shows "3" selected, and 3 drafts with none unread
            // shows "3" unselected.
            if (count > 0) {
                mDraftCount.setText(String.valueOf(count));
                if (unReadCount > 0) {
                    mDraftCount.setSelected(true);
                } else {
                    mDraftCount.setSelected(false);
                }
            } else {
                mDraftCount.setText("");
            }
        }
    }

    public void updateSignView() {
        // The signed look applies only when the cached signed-in id equals the current user's id.
        if (user.isLogin() && user.getId().equals(mSignUserId)) {
            mUserSignLayout.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.shape_corner));
            mUserSign.setText(R.string.user_sign);
            mUserSign.setTextColor(getResources().getColor(R.color.text_color_secondary));
            myUserSign.setVisibility(View.GONE);
        } else {
            mUserSignLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.shape_corner_theme));
            mUserSign.setText(R.string.user_not_sign);
            mUserSign.setTextColor(getResources().getColor(R.color.theme_color));
            // Clearing the id here means an account switch drops the previous user's signed state
            // until the server confirms otherwise.
            mSignUserId = null;
            myUserSign.setVisibility(View.VISIBLE);
        }

        // getSignState calls back into this method on success, and it refreshes mRequestSignTime
        // first, so this check stops the loop.
        if (ExpiryPolicy.isExpired(mRequestSignTime)) {
            getSignState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_level:  //等级
                // Each analytics event is recorded before the login check, so taps by logged-out
                // users are counted too.
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_LV");
                if(user.checkLogin(getActivity())){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyLevelActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.user_layout:
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                }
                break;
            case R.id.user_image:  //点击头像跳 nine-grid  preview
                // The avatar preview opens only for a logged-in user with an avatar URL. It builds
                // a one-item list with the same URL as original and thumbnail, and opens it at
                // index 0 anchored on the header layout.
                if (user.checkLogin(getActivity()) && !TextUtils.isEmpty(user.getHeaderUrl())) {
                    ArrayList<NineGridImageInfo> list = new ArrayList<>();  //传url photo
                    NineGridImageInfo info = new NineGridImageInfo();
                    info.setOriginUrl(user.getHeaderUrl());
                    info.setThumbUrl(user.getHeaderUrl());
                    list.add(info);
                    ImagePreviewAdapter.show(mContext, (ViewGroup) mUserLayout, 0, list); //采用九宫格中的preview
                }
                break;
            case R.id.user_sign:
                // Sign-in and the record screen are both handled in userSingIn, depending on
                // whether today's sign-in is already cached.
                userSingIn();
                break;
            case R.id.my_medal:  //我的勋章
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_MEDAL");
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MedalWallActivity.class));
                }
                break;
            case R.id.score_mall:  //积分商城
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_SCORE");
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), ScoreMallListActivity.class));
                }
                break;
            case R.id.gold_mall:  //金币商城
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_GOLD");
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), CreditActivity.class));
                }
                break;
            case R.id.my_attention:  //我的关注
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getContext(), AttentionListActivity.class));
                }
                break;
            case R.id.my_fans:  //我的粉丝
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_FANS");
                if (user.checkLogin(getActivity())) {
                    FansListActivity.launch(getActivity(), user.getId());
                }
                break;
            case R.id.my_module_clue:  //我的线索
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_CLUE");
                if (user.checkLogin(getActivity())) {
                    UserClueActivity.launchClue(getActivity());
                }
                break;
            case R.id.my_module_topic:  //我的话题
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_PERSONAL_CLICK_TOPIC");
                if (user.checkLogin(getActivity())) {
                    UserTopicActivity.launchTopic(getActivity());
                }
                break;
            case R.id.my_module_comment:  //我的评论
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyCommentActivity.class));
                }
                break;
            case R.id.my_module_attention:  //我关心的
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyConcernActivity.class));
                }
                break;
            case R.id.invite_friends:  //邀请好友
                if (user.checkLogin(getActivity())) {
                    // Without an invite code the user is told to log in again instead of opening
                    // the invite screen.
                    if (TextUtils.isEmpty(user.getInviteCode())) {
                        toastIfResumed("您暂未获取到邀请码，请重新登录！");
                    } else {
                        startActivity(new Intent(getContext(), InviteFriendsActivity.class));
                    }
                }
                break;
            case R.id.draft:  //草稿箱
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_MINE_CLICK_DRAFTS");
                if (user.checkLogin(getActivity())) {
                    DraftActivity.launch(getActivity());
                }
                break;
            case R.id.feedback:  //意见反馈
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
                break;
            case R.id.about_us:  //关于我们
                // About opens without a login check.
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.data_center:  //数据中心
                // The data center state is checked again at tap time, in addition to the
                // visibility set in updateUserView.
                if (user.checkLogin(getActivity()) && user.getDataCenterState() > 0) {
                    startActivity(new Intent(getActivity(), DataCenterActivity.class));
                }
                break;
            case R.id.user_sign_authentication:  //认证
                // The certification entry checks only the certified type, not login.
                if (user.getCertifiedType() > 0) {
                    startActivity(new Intent(getActivity(), UserSignInActivity.class));
                }
                break;
            case R.id.grid_participant:  //网格参与
                // The grid entry opens without any login or state check.
                startActivity(new Intent(getActivity(), GridVerificationActivity.class));
                break;
            default:
                break;
        }
    }

    // 查询用户当天是否已签到
    private void getSignState() {
        // The timestamp is stored before sending, so calls to updateSignView made while this
        // request is pending, or soon after, do not send duplicates.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && user.isLogin()) {
            mRequestSignTime = System.currentTimeMillis();
            // The department number of the current area entity scopes the query.
            ApiClient.getTodaySignState(null, App.getApplication().getAreaSpecialEntity().departmentNo,
                    new GatewayCallback<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            // Login is checked again in the callback because the user may have
                            // logged out while the request was pending.
                            if (!isFinishing() && user.isLogin() && response.isSuccess()) {
                                // The module is unboxed directly, so a successful response is
                                // expected to carry a non-null Boolean.
                                boolean isSign = response.response.getModule().booleanValue();
                                mRequestSignTime = System.currentTimeMillis();
                                if (isSign) {
                                    mSignUserId = user.getId();//变成已签到
                                } else {
                                    mSignUserId = null;//未签到
                                }
                                // Re-renders with the new state. Because mRequestSignTime was just
                                // refreshed, this call does not query again.
                                updateSignView();
                            }
                        }
                    });
        }
    }

    private void userSingIn() {
        if (user.checkLogin(getActivity())) {
            // The sign-in record screen opens in both paths; the isTodaySigned extra tells it
            // whether this tap performed the sign-in.
            final Intent intent = new Intent(mContext, SignInRecordActivity.class);
            if (!user.getId().equals(mSignUserId)) {  //今天尚未签到
                // Disabling the button blocks repeat taps from sending several sign-in requests
                // while one is pending.
                mUserSign.setEnabled(false);
                ApiClient.signIn(null, App.getApplication().getAreaSpecialEntity().departmentNo,
                        new GatewayCallback<SignScoreResponse>() {
                            @Override
                            public void onSuccess(SignScoreResponse response) {
                                // The button is re-enabled on success; onResume also re-enables
                                // it.
                                mUserSign.setEnabled(true);
                                if (response.isSuccess()) {
                                    intent.putExtra("isTodaySigned", false);
                                    startActivity(intent);
                                    SignScore score = response.response.getModule();
                                    // The user is marked signed and the score is raised only when
                                    // the daily score is positive. The added amount is daily plus
                                    // bonus, so 5 and 2 add 7.
                                    if (score != null && score.dailyScore > 0) {
                                        mSignUserId = user.getId();
                                        App.getApplication()
                                                .changeScore(score.dailyScore + score.bonusScore);
                                        // Passing false re-renders from the locally changed score
                                        // without starting a rank reload.
                                        updateScoreView(false);
                                    }
                                } else {
                                    toastIfResumed(response.getErrorMessage());
                                }
                            }

                            @Override
                            public void onError(RequestError error) {
                                super.onError(error);
                                // A network error shows its message as a toast after the base
                                // callback's handling.
                                toastIfResumed(error.getMessage());
                            }
                        });
            } else {
                intent.putExtra("isTodaySigned", true);
                startActivity(intent);
            }
        } else {
            toastIfResumed(getString(R.string.errcode_network_unavailable));
        }
    }

    private void updateUserInformation() {
        if (user.isLogin() && NetworkUtils.isNetworkAvailable(getActivity())) {
            // The id is captured up front, so a response arriving after an account switch is
            // discarded instead of overwriting the new user.
            final String userId = user.getId();
            ApiClient.getUserById(null, userId, new GatewayCallback<UserBasicInfoResponse>() {
                @Override
                public void onSuccess(UserBasicInfoResponse response) {
                    if (response.isSuccess() && user.isLogin() && userId.equals(user.getId())) {
                        UserBasicInfo userInfo = response.response.getModule();
                        if (userInfo != null) {
                            // The response may lack a session id; in that case the locally held
                            // one is copied in so saving does not lose it.
                            if (TextUtils.isEmpty(userInfo.sid)) {
                                userInfo.sid = user.getSid();
                            }
                            user.saveUser(userInfo);
                            mRequestUserTime = System.currentTimeMillis();
                            if (!isFinishing()) {
                                // Re-renders only while the fragment is alive; the user data is
                                // saved and timestamped either way.
                                updateUserView();
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(Marker2 marker) {
        // Score events refresh the view, with reload allowed, only while the fragment is resumed;
        // otherwise the next onResume does the same work.
        if (isResumed()) {
            updateScoreView(true);
        }
    }

    @Subscribe
    public void onEventMainThread(LevelRange marker) {
        // Resetting the fetch time makes the next updateGoldView request fresh totals from the
        // server.
        mRequestGoldTime = 0;
        // Integer.MIN_VALUE in maxValue means no absolute total. Otherwise maxValue replaces the
        // cached gold outright.
        if (marker.maxValue != Integer.MIN_VALUE) {
            mGold = marker.maxValue;
        } else if (marker.value > 0 && mGold >= 0) {
            mGold += marker.value;
        }
    }
}
