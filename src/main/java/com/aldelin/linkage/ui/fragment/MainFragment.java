/*
 * Builds the home tab for the selected area. initParams shows the title bar, finds the views, adds
 * four fixed quick entries and calls loadData. loadData sets the title, loads news and the unread
 * count, and, only when the area has a department number, sends five independent requests: events,
 * reminder notice, rolling headlines, clue statistics and recommended clues. Each callback drops
 * its answer when the fragment is finishing or the reply reports failure. EventBus events reload
 * the page, retry it, clear the badge or show the viewer's rank. A Runnable posted on the headline
 * view rotates headlines every three seconds.
 */
package com.aldelin.linkage.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ActiveScoreEntity;
import com.aldelin.linkage.api.entity.ClueStatistics;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.entity.NoticeVo;
import com.aldelin.linkage.api.entity.QuickEntry;
import com.aldelin.linkage.api.entity.RecommentEntity;
import com.aldelin.linkage.api.entity.RollText;
import com.aldelin.linkage.api.response.ActiveListResponse;
import com.aldelin.linkage.api.response.ClueStatisticsResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NewsInformationPageResponse;
import com.aldelin.linkage.api.response.NoticeListResponse;
import com.aldelin.linkage.api.response.RecommendListResponse;
import com.aldelin.linkage.api.response.RollTextListResponse;
import com.aldelin.linkage.api.response.StringResponse;
import com.aldelin.linkage.event.EmptyState;
import com.aldelin.linkage.event.Marker2;
import com.aldelin.linkage.event.NamedRange;
import com.aldelin.linkage.event.OrgSelection;
import com.aldelin.linkage.ui.activity.BrowserActivity;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.ConvenienceListActivity;
import com.aldelin.linkage.ui.activity.MessageActivity;
import com.aldelin.linkage.ui.activity.NewInformationActivity;
import com.aldelin.linkage.ui.activity.NewsBrowserActivity;
import com.aldelin.linkage.ui.activity.NoticeListActivity;
import com.aldelin.linkage.ui.activity.OperationNoticeDetailActivity;
import com.aldelin.linkage.ui.activity.SelectAreaActivity;
import com.aldelin.linkage.ui.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: the area's events, reminder notice, rolling clue headlines, clue statistics, quick
 * entries, recommended clues and home news, with the unread message count.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 滚动信息切换间隔
     */
    private static final long ROLL_TIME = 3000;
    /**
     * Passed to the home news request together with the fixed 1 arguments.
     */
    private static final int NEWS_ROWS = 3;

    private TextView mMessageCount;
    private LinearLayout mEvents;
    private View mNoticeLayout;
    private TextView mNotice;
    private TextView mRoll;
    private TextView mStatistics;
    private TextView mMyRank;
    private LinearLayout mEntries;
    private LinearLayout mRecommends;
    private LinearLayout mNews;

    private NoticeVo mNoticeVo;
    /**
     * Replaced as a whole by showRollTexts, which turns a null answer into an empty list, so this
     * field is never null.
     */
    private List<RollText> mRollTexts = new ArrayList<RollText>();
    /**
     * Position of the headline now on screen; a tap on the headline opens this entry.
     */
    private int mRollIndex;
    /**
     * 区域编号，加载完成后才赋值；区域变化后重新加载
     */
    private String mDepartmentNo;

    /**
     * Each run moves to the next headline and wraps at the end, then posts itself again: with 3
     * headlines the index goes 0, 1, 2, 0. It stops once the fragment is finishing or the list is
     * empty. showRollTexts removes any pending run before it posts a new one, so only one loop
     * runs at a time.
     */
    private final Runnable mRollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || mRollTexts.isEmpty()) {
                return;
            }
            mRollIndex = (mRollIndex + 1) % mRollTexts.size();
            mRoll.setText(mRollTexts.get(mRollIndex).contentText);
            mRoll.postDelayed(this, ROLL_TIME);
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initParams() {
        // BaseFragment hides the top bar; this page shows it, and the title also serves as the
        // area switcher.
        mActionBarHost.setTitleBarVisibility(true);
        // INVISIBLE rather than GONE keeps the left button's space in the bar.
        getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);
        mActionBarHost.getTitleView().setOnClickListener(this);

        mMessageCount = (TextView) rootView.findViewById(R.id.home_message_count);
        mEvents = (LinearLayout) rootView.findViewById(R.id.home_events);
        mNoticeLayout = rootView.findViewById(R.id.home_notice_layout);
        mNotice = (TextView) rootView.findViewById(R.id.home_notice);
        mRoll = (TextView) rootView.findViewById(R.id.home_roll);
        mStatistics = (TextView) rootView.findViewById(R.id.home_statistics);
        mMyRank = (TextView) rootView.findViewById(R.id.home_my_rank);
        mEntries = (LinearLayout) rootView.findViewById(R.id.home_entries);
        mRecommends = (LinearLayout) rootView.findViewById(R.id.home_recommends);
        mNews = (LinearLayout) rootView.findViewById(R.id.home_news);

        rootView.findViewById(R.id.home_message).setOnClickListener(this);
        rootView.findViewById(R.id.home_notice_close).setOnClickListener(this);
        rootView.findViewById(R.id.home_news_more).setOnClickListener(this);
        mNotice.setOnClickListener(this);
        mRoll.setOnClickListener(this);
        // The views above are found before loadData runs, so its callbacks and loadUnreadCount
        // find them set.
        initEntries();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every resume; the first resume comes after initParams, whose
        // loadData has already asked once.
        loadUnreadCount();
    }

    @Override
    public void onDestroy() {
        // mRoll is null when the view was never built; removing the pending run stops the headline
        // loop from firing after destruction.
        if (mRoll != null) {
            mRoll.removeCallbacks(mRollRunnable);
        }
        super.onDestroy();
    }

    /**
     * 区域变化
     */
    @Subscribe
    public void onEvent(Marker2 event) {
        // Reloads every section for the area that is now current.
        loadData();
    }

    /**
     * 网络恢复后，若还没有加载成功则重新加载
     */
    @Subscribe
    public void onEvent(EmptyState event) {
        // mDepartmentNo is set only when an event request succeeds, so null means no area load has
        // succeeded yet.
        if (mDepartmentNo == null) {
            loadData();
        }
    }

    /**
     * 消息列表加载后，消息都已读
     */
    @Subscribe
    public void onEvent(OrgSelection event) {
        showUnreadCount(0);
    }

    /**
     * 排行榜加载后的我的排名与积分: name为区域编号，end为排名，start为积分
     */
    @Subscribe
    public void onEvent(NamedRange event) {
        // The rank is shown only when its area matches the area now selected; a rank for another
        // area is ignored.
        if (TextUtils.equals(event.name, App.getApplication().getAreaSpecialEntity().departmentNo)) {
            mMyRank.setVisibility(View.VISIBLE);
            // The string gets the rank (end) first and the score (start) second.
            mMyRank.setText(getString(R.string.home_my_rank, event.end, event.start));
        }
    }

    private void initEntries() {
        // images and names are parallel arrays with the same index, and each entry's image id
        // later picks its click action.
        QuickEntry[] entries = new QuickEntry[4];
        int[] images = {R.drawable.home_entry_convenience, R.drawable.home_entry_notice,
                R.drawable.home_entry_news, R.drawable.home_entry_message};
        int[] names = {R.string.home_entry_convenience, R.string.home_entry_notice,
                R.string.home_entry_news, R.string.home_entry_message};
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new QuickEntry();
            entries[i].imageId = images[i];
            entries[i].name = getString(names[i]);
            // Inflated against mEntries for its layout params but not attached, then added by
            // addView below.
            TextView entry = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_home_entry, mEntries, false);
            entry.setText(entries[i].name);
            entry.setCompoundDrawablesWithIntrinsicBounds(0, entries[i].imageId, 0, 0);
            // The listener reads the entry back from the tag to find its image id.
            entry.setTag(entries[i]);
            entry.setOnClickListener(mEntryListener);
            mEntries.addView(entry);
        }
    }

    private void loadData() {
        // Read once, so every callback below records and uses the area that was current when the
        // requests were sent.
        final String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // An empty area name falls back to the generic home title.
        setTitle(TextUtils.isEmpty(App.getApplication().getAreaSpecialEntity().orgName)
                ? getString(R.string.home_page) : App.getApplication().getAreaSpecialEntity().orgName);
        // News and the unread count do not depend on the area, so they load before the area check.
        loadNews();
        loadUnreadCount();
        // 没有区域时只显示资讯，定位或选择区域后(Marker2)再加载
        if (TextUtils.isEmpty(departmentNo)) {
            return;
        }
        ApiClient.findEventConfigurations(null, departmentNo, new GatewayCallback<ActiveListResponse>() {
            @Override
            public void onSuccess(ActiveListResponse response) {
                if (!isFinishing() && response.isSuccess()) {
                    // Only this callback records the area, so the EmptyState retry depends on the
                    // event list alone.
                    mDepartmentNo = departmentNo;
                    showEvents(response.response.getModule());
                }
            }
        });
        ApiClient.findReminderOperationNotice(null, departmentNo, new GatewayCallback<NoticeListResponse>() {
            @Override
            public void onSuccess(NoticeListResponse response) {
                if (!isFinishing() && response.isSuccess()) {
                    List<NoticeVo> notices = response.response.getModule();
                    // Only the first notice is shown; a null or empty list hides the whole notice
                    // bar.
                    mNoticeVo = notices == null || notices.isEmpty() ? null : notices.get(0);
                    mNoticeLayout.setVisibility(mNoticeVo == null ? View.GONE : View.VISIBLE);
                    if (mNoticeVo != null) {
                        mNotice.setText(mNoticeVo.noticeReminderText);
                        // closeState 1 lets the user close the notice; any other value hides the
                        // close button.
                        rootView.findViewById(R.id.home_notice_close).setVisibility(
                                mNoticeVo.closeState == 1 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
        ApiClient.findRollInformation(null, departmentNo, new GatewayCallback<RollTextListResponse>() {
            @Override
            public void onSuccess(RollTextListResponse response) {
                if (!isFinishing() && response.isSuccess()) {
                    showRollTexts(response.response.getModule());
                }
            }
        });
        ApiClient.getBrokeStatisticsCount(null, departmentNo, new GatewayCallback<ClueStatisticsResponse>() {
            @Override
            public void onSuccess(ClueStatisticsResponse response) {
                // A null statistics module leaves the previous text as it was.
                if (!isFinishing() && response.isSuccess() && response.response.getModule() != null) {
                    ClueStatistics statistics = response.response.getModule();
                    mStatistics.setText(getString(R.string.home_statistics, statistics.brokeCount,
                            statistics.todayCount, statistics.finishCount));
                }
            }
        });
        ApiClient.findWonderfulRecommendList(null, departmentNo, new GatewayCallback<RecommendListResponse>() {
            @Override
            public void onSuccess(RecommendListResponse response) {
                if (!isFinishing() && response.isSuccess()) {
                    showRecommends(response.response.getModule());
                }
            }
        });
    }

    private void loadNews() {
        ApiClient.findHomeNewsInformations(null, 1, NEWS_ROWS, 1, user.getId(),
                new GatewayCallback<NewsInformationPageResponse>() {
                    @Override
                    public void onSuccess(NewsInformationPageResponse response) {
                        // A null page leaves the news rows that were shown before.
                        if (!isFinishing() && response.isSuccess() && response.response.getModule() != null) {
                            showNews(response.response.getModule().rows);
                        }
                    }
                });
    }

    private void loadUnreadCount() {
        // Before initParams, or when nobody is logged in, the badge is hidden without a request.
        if (mMessageCount == null || !user.isLogin()) {
            showUnreadCount(0);
            return;
        }
        ApiClient.getUnreadMessageCount(null, user.getId(), new GatewayCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse response) {
                if (!isFinishing() && response.isSuccess()) {
                    try {
                        // The count arrives as a string; null or text that is not an integer
                        // throws NumberFormatException and hides the badge.
                        showUnreadCount(Integer.parseInt(response.response.getModule()));
                    } catch (NumberFormatException e) {
                        showUnreadCount(0);
                    }
                }
            }
        });
    }

    private void showUnreadCount(int count) {
        if (mMessageCount == null) {
            return;
        }
        // Zero or less hides the badge; above 99 it reads "99+", so 150 shows as 99+ and 7 as 7.
        mMessageCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mMessageCount.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void showEvents(List<ActiveScoreEntity> events) {
        // Old rows are removed first so a reload replaces rather than appends; a null or empty
        // list hides the strip.
        mEvents.removeAllViews();
        mEvents.setVisibility(events == null || events.isEmpty() ? View.GONE : View.VISIBLE);
        if (events == null) {
            return;
        }
        for (ActiveScoreEntity event : events) {
            TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_home_event, mEvents, false);
            view.setText(event.title);
            view.setTag(event);
            view.setOnClickListener(mEventListener);
            mEvents.addView(view);
        }
    }

    /**
     * 快捷入口，按图标区分
     */
    private final View.OnClickListener mEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the image id set in initEntries, so changing an entry's image means
            // changing its case here too.
            switch (((QuickEntry) v.getTag()).imageId) {
                case R.drawable.home_entry_convenience:
                    startActivity(new Intent(getActivity(), ConvenienceListActivity.class));
                    break;
                case R.drawable.home_entry_notice:
                    startActivity(new Intent(getActivity(), NoticeListActivity.class));
                    break;
                case R.drawable.home_entry_news:
                    NewInformationActivity.start(getActivity(), getString(R.string.news_information), 1, 0,
                            NewInformationActivity.LIST_TYPE_MAIN);
                    break;
                case R.drawable.home_entry_message:
                    // Messages open only when checkLogin returns true.
                    if (user.checkLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                    }
                    break;
            }
        }
    };

    private final View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActiveScoreEntity event = (ActiveScoreEntity) v.getTag();
            // 统计点击次数，不等结果
            ApiClient.eventConfigurationClick(null, event.id, null);
            // jumpType is passed as it is and also as the flag jumpType == 1; the event's url
            // fills two arguments.
            BrowserActivity.launch(getActivity(), event.jumpType, event.title, event.url, event.url,
                    event.contentText, event.jumpType == 1, false);
        }
    };

    private void showRollTexts(List<RollText> rollTexts) {
        // Cancels any pending advance before the list and index are replaced, so the loop starts
        // again from the first headline.
        mRoll.removeCallbacks(mRollRunnable);
        mRollTexts = rollTexts == null ? new ArrayList<RollText>() : rollTexts;
        mRollIndex = 0;
        if (mRollTexts.isEmpty()) {
            // An empty list shows a placeholder, and no loop is posted.
            mRoll.setText(R.string.home_roll_empty);
        } else {
            mRoll.setText(mRollTexts.get(0).contentText);
            mRoll.postDelayed(mRollRunnable, ROLL_TIME);
        }
    }

    private void showRecommends(List<RecommentEntity> recommends) {
        // Rows are replaced on every load; a null list leaves the section empty.
        mRecommends.removeAllViews();
        if (recommends == null) {
            return;
        }
        for (final RecommentEntity recommend : recommends) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_row, mRecommends, false);
            ((TextView) view.findViewById(R.id.home_row_title)).setText(recommend.contentText);
            ((TextView) view.findViewById(R.id.home_row_info)).setText(recommend.nickName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recommended clue opens by its informationId, sent as a string.
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(recommend.informationId),
                            false, false, 0, 0, false);
                }
            });
            mRecommends.addView(view);
        }
    }

    private void showNews(List<NewsInforMationVo> news) {
        // Same pattern as the recommends: clear first, and a null list leaves the section empty.
        mNews.removeAllViews();
        if (news == null) {
            return;
        }
        for (final NewsInforMationVo vo : news) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_row, mNews, false);
            ((TextView) view.findViewById(R.id.home_row_title)).setText(vo.newsInformation.title);
            ((TextView) view.findViewById(R.id.home_row_info)).setText(
                    vo.newsInformation.topState == 1 ? getString(R.string.home_news_top) : "");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsBrowserActivity.start(getActivity(), getString(R.string.news_information), vo, null, vo.describeUrl);
                }
            });
            mNews.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_message:
                if (user.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                }
                break;
            case R.id.home_notice:
                // mNoticeVo is null until a notice has arrived.
                if (mNoticeVo != null) {
                    OperationNoticeDetailActivity.launch(getActivity(), mNoticeVo.id);
                }
                break;
            case R.id.home_notice_close:
                // Hiding is local only; the next loadData that returns a notice shows the bar
                // again.
                mNoticeLayout.setVisibility(View.GONE);
                break;
            case R.id.home_roll:
                // mRollIndex points at the headline on screen, so a tap opens the headline the
                // user sees.
                if (!mRollTexts.isEmpty()) {
                    ClueDetailActivity.launch(getActivity(), null,
                            String.valueOf(mRollTexts.get(mRollIndex).informationId), false, false, 0, 0, false);
                }
                break;
            case R.id.home_news_more:
                NewInformationActivity.start(getActivity(), getString(R.string.news_information), 1, 0,
                        NewInformationActivity.LIST_TYPE_MAIN);
                break;
            default:
                // 标题: 切换区域
                if (v == mActionBarHost.getTitleView()) {
                    startActivity(new Intent(getActivity(), SelectAreaActivity.class));
                }
                break;
        }
    }
}
