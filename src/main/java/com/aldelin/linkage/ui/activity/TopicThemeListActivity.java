/*
 * Shows a paged list of the topics in one theme; the theme's id and name come from the launching
 * Intent. From the list the user can like or unlike a topic, follow it, delete it, open it or its
 * author, and add a new topic. Loading goes from the base list activity's loadData into a
 * findCasualTalks request, and the resulting rows or error are handed to handleData. Each local
 * change to a topic is also posted on EventBus, tagged with this instance's toString. The two
 * subscribers apply deletes and counter changes from other senders to the matching rows and skip
 * events that carry their own tag.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.TopicAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.TopicPageResponse;
import com.aldelin.linkage.dialog.ItemOperationHandler;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.TopicTag;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicThemeListActivity extends BaseListActivity<TopicVo>
        implements TopicAdapter.TopicClickListener {

    /**
     * Intent extra keys shared by getIntent and processIntent.
     */
    private static final String THEME_ID = "theme_id";
    private static final String THEME_NAME = "theme_name";

    /**
     * Holds -1 when no id was passed, and in that case loadPublicPageData sends no request.
     */
    private long mThemeId;
    private String mThemeName;

    private View.OnClickListener onAddTopicClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsUtil.trackEvent(TopicThemeListActivity.this,
                    "EVENT_THEME_LIST_ADD_TOPIC");
            // Adding a topic is allowed only when the user's gag state is 0. Any other value shows
            // the banned prompt instead.
            if (user.getGagState() == 0) {
                AddTopicActivity.launch(TopicThemeListActivity.this, mThemeId);
            } else {
                ToastUtil.showToast(TopicThemeListActivity.this,
                        getString(R.string.prompt_banned));
            }
        }
    };

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each clickable row view carries its adapter position as an Integer tag. This
            // listener and the other row listeners use it to pick the topic.
            TopicVo topic = mAdapter.getData().get((int) view.getTag());
            if (topic != null) {
                UserHomePageActivity.start(TopicThemeListActivity.this,
                        topic.casualTalk.publishUserId);
            }
        }
    };

    private View.OnClickListener onPraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.checkLogin(TopicThemeListActivity.this)) {
                TopicVo topic = mAdapter.getData().get((int) v.getTag());
                // praiseState 0 means not yet liked, so a like is sent. Any other value sends an
                // unlike. Both require checkLogin to pass first.
                if (topic.praiseState == 0) {
                    doPraise(topic);
                } else {
                    deletePraise(topic);
                }
            }
        }
    };

    private View.OnClickListener onOperationClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final TopicVo topic = mAdapter.getData().get((int) view.getTag());
            if (topic != null) {
                // Opens the operation menu for this topic in list mode. Its callbacks update the
                // row in place and broadcast the change.
                new ItemOperationHandler(TopicThemeListActivity.this, "list", topic,
                        new ItemOperationHandler.OperationListener() {
                            @Override
                            public void onDeleted() {
                                // Removes the row locally, then posts a delete event so other
                                // listening screens drop the same topic.
                                mAdapter.getData().remove(topic);
                                mAdapter.notifyDataSetChanged();
                                postEventDeleteTopic(topic.casualTalk.id);
                                ToastUtil.showToast(TopicThemeListActivity.this,
                                        R.string.delete_success);
                            }

                            @Override
                            public void onConcernChanged(boolean concernState) {
                                if (concernState) {
                                    topic.concernState = 1;
                                    // The concern count moves by one in step with the new state.
                                    // For example, 7 becomes 8 on follow and 6 on unfollow.
                                    topic.casualTalk.concernNum = topic.casualTalk.concernNum + 1;
                                    ToastUtil.showToast(TopicThemeListActivity.this,
                                            R.string.concern_success);
                                } else {
                                    topic.concernState = 0;
                                    topic.casualTalk.concernNum = topic.casualTalk.concernNum - 1;
                                    ToastUtil.showToast(TopicThemeListActivity.this,
                                            R.string.cancel_concern_success);
                                }
                                mAdapter.notifyDataSetChanged();
                                postEventTopicChanged(topic);
                            }

                            @Override
                            public void onBack() {
                            }
                        }).show2();
            }
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (user.checkLogin(TopicThemeListActivity.this)) {
                // Opening the topic's comment screen also requires login. The topic is identified
                // by casualTalk.id.
                TopicVo topic = mAdapter.getData().get((int) view.getTag());
                if (topic != null) {
                    TopicCommentActivity.start(TopicThemeListActivity.this, null,
                            topic.casualTalk.id, false, 0l, 0l);
                }
            }
        }
    };

    public static void start(Activity activity, long themeId, String themeName) {
        Intent intent = getIntent(activity, themeId, themeName);
        activity.startActivity(intent);
    }

    public static Intent getIntent(Context context, long themeId, String themeName) {
        Intent intent = new Intent(context, TopicThemeListActivity.class);
        // The id extra is written only for positive ids. With 0 or a negative id it is omitted,
        // processIntent falls back to -1, and no list request is made.
        if (themeId > 0) {
            intent.putExtra(THEME_ID, themeId);
        }
        intent.putExtra(THEME_NAME, themeName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so mThemeId and mThemeName are set before any
        // base-class setup runs. setTitle and initView come after it.
        processIntent(getIntent());
        super.onCreate(savedInstanceState);
        setTitle(mThemeName);
        initView();
    }

    @Override
    public View.OnClickListener onTransparentClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener onItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public View.OnClickListener userClickListener() {
        return userClick;
    }

    @Override
    public View.OnClickListener onOperationClickListener() {
        return onOperationClick;
    }

    @Override
    public View.OnClickListener onPraiseClickListener() {
        return onPraiseClick;
    }

    @Override
    public View.OnClickListener onThemeClickListener() {
        return null;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_theme_list;
    }

    @Override
    protected BaseQuickAdapter<TopicVo, BaseViewHolder> initAdapter() {
        // The empty-state text and icon are set while the adapter is built. The activity registers
        // itself for row child clicks and answers them through the listener getters above.
        mEmptyView.setEmptyContent(R.string.lazy_refresh_no_data_area, R.drawable.ic_no_data);
        TopicAdapter topicAdapter = new TopicAdapter(mDataList, 1);
        topicAdapter.setOnItemChildViewClickListener(this);
        return topicAdapter;
    }

    @Override
    protected void loadData() {
        // page and pageSize are kept by the base list activity.
        loadPageData(page, pageSize);
    }

    private void processIntent(Intent intent) {
        mThemeId = intent.getLongExtra(THEME_ID, -1);
        mThemeName = intent.getStringExtra(THEME_NAME);
    }

    private void initView() {
        ImageView mImageView = findViewById(R.id.topic_create);
        mImageView.setOnClickListener(onAddTopicClick);
    }

    private void loadPageData(int page, int pageSize) {
        loadPublicPageData(page, pageSize);
    }

    private void loadPublicPageData(int page, int pageSize) {
        if (mThemeId != -1) {
            ApiClient.findCasualTalks(this, user.getId(),
                    App.getApplication().getAreaSpecialEntity().departmentNo,
                    Long.toString(mThemeId), page, pageSize,
                    new GatewayCallback<TopicPageResponse>() {
                        @Override
                        public void onSuccess(TopicPageResponse response) {
                            onDataSuccess(response);
                        }

                        @Override
                        public void onError(RequestError error) {
                            onDataError(error);
                        }
                    });
        }
    }

    private void onDataSuccess(TopicPageResponse response) {
        // A response that arrives but reports failure is routed like a request error. handleData
        // then gets either the page's rows with a null error, or null rows with the error.
        if (response.isSuccess()) {
            handleData(response.response.getModule().rows, null);
        } else {
            onDataError(response.errorInfo);
        }
    }

    private void onDataError(Exception e) {
        handleData(null, e);
    }

    private void doPraise(final TopicVo topic) {
        ApiClient.addCasualTalkPraise(this, topic.casualTalk.id, user.getId(),
                new GatewayCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        // Results that arrive after the activity has begun finishing are dropped.
                        if (!isFinishing()) {
                            // The like counts only when both the gateway call and its boolean
                            // module succeed. The row is then marked liked, its count goes up by
                            // one, the list is refreshed and the change is broadcast.
                            if (response.isSuccess() && response.response.getModule()) {
                                topic.praiseState = 1;
                                topic.casualTalk.praiseNum = topic.casualTalk.praiseNum + 1;
                                mAdapter.notifyDataSetChanged();
                                postEventTopicChanged(topic);
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        // When offline, the fixed network message is shown; otherwise the error's
                        // own description is shown.
                        if (!NetworkUtils.isNetworkAvailable(TopicThemeListActivity.this)) {
                            ToastUtil.showToast(TopicThemeListActivity.this,
                                    R.string.errcode_network_unavailable);
                        } else {
                            toastIfResumed(error.getDescription());
                        }
                    }
                });
    }

    /**
     * Mirrors doPraise. On success the row is marked not liked and its count goes down by one.
     * Failures are toasted with ToastUtil.
     */
    private void deletePraise(final TopicVo topic) {
        ApiClient.updateCasualTalkPraise(this, topic.casualTalk.id, user.getId(),
                new GatewayCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess() && response.response.getModule()) {
                                topic.praiseState = 0;
                                topic.casualTalk.praiseNum = topic.casualTalk.praiseNum - 1;
                                mAdapter.notifyDataSetChanged();
                                postEventTopicChanged(topic);
                            } else {
                                ToastUtil.showToast(TopicThemeListActivity.this,
                                        response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        if (!NetworkUtils.isNetworkAvailable(TopicThemeListActivity.this)) {
                            ToastUtil.showToast(TopicThemeListActivity.this,
                                    R.string.errcode_network_unavailable);
                        } else {
                            ToastUtil.showToast(TopicThemeListActivity.this, error.getDescription());
                        }
                    }
                });
    }

    /**
     * A delete is sent as a SessionRecord with type 5, the topic id in startTime and the sender
     * tag in message. The SessionRecord subscriber reads the same fields.
     */
    private void postEventDeleteTopic(long topicId) {
        SessionRecord sr = new SessionRecord();
        sr.type = 5;
        sr.startTime = topicId;
        sr.message = this.toString();
        EventBus.getDefault().post(sr);
    }

    @Subscribe
    public void onEventMainThread(SessionRecord sr) {
        // Events posted by this instance are already applied locally
        if (this.toString().equals(sr.message)) {
            return;
        }
        // Only type 5 records are handled. The first row whose topic id equals startTime is
        // removed.
        if (sr.type == 5) {
            if (null == mAdapter) {
                return;
            }
            List<TopicVo> topicVos = mAdapter.getData();
            if (CollectionUtils.isEmpty(topicVos)) {
                return;
            }
            TopicVo topic = null;
            for (TopicVo vo : topicVos) {
                if (vo.casualTalk.id == sr.startTime) {
                    topic = vo;
                    break;
                }
            }
            if (topic != null) {
                mAdapter.getData().remove(topic);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void postEventTopicChanged(TopicVo topic) {
        // TopicTag carries the changed topic and this instance's toString as its tag.
        TopicTag topicTag = new TopicTag(topic, this.toString());
        EventBus.getDefault().post(topicTag);
    }

    @Subscribe
    public void onEventMainThread(TopicTag topicTag) {
        // Events carrying this instance's own tag are skipped, as with SessionRecord.
        if (this.toString().equals(topicTag.tag)) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        List<TopicVo> topicVos = mAdapter.getData();
        if (topicVos == null) {
            return;
        }
        // Every row with the same topic id receives the sender's counts and states, and the list
        // is refreshed once per match.
        for (TopicVo vo : topicVos) {
            if (vo.casualTalk.id == topicTag.topic.casualTalk.id) {
                vo.casualTalk.praiseNum = topicTag.topic.casualTalk.praiseNum;
                vo.casualTalk.commentNum = topicTag.topic.casualTalk.commentNum;
                vo.casualTalk.concernNum = topicTag.topic.casualTalk.concernNum;
                vo.concernState = topicTag.topic.concernState;
                vo.praiseState = topicTag.topic.praiseState;
                vo.casualTalk.views = topicTag.topic.casualTalk.views;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
