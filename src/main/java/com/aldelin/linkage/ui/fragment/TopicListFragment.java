/*
 * Shows a paged list of topics and keeps it in step with other copies of this fragment. listType
 * picks the server call: 1 findCasualTalks (filtered by user, departmentNo and themeId), 2
 * findMyCasualTalks, 3 findCasualTalkConcerns, 4 findPublicCasualTalks for mUserId. loadData goes
 * through loadPageData to one ApiClient call, whose callback goes to onDataSuccess or onDataError
 * and then to the base class handleData or handleError. Praise, concern and delete changes are
 * applied to the TopicVo in place and posted on EventBus, tagged with this.toString(). Each
 * instance applies events from other instances but ignores its own.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.TopicAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.TopicPageResponse;
import com.aldelin.linkage.dialog.ItemOperationHandler;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.SizeRecord;
import com.aldelin.linkage.event.TopicTag;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.activity.TopicCommentActivity;
import com.aldelin.linkage.ui.activity.TopicThemeListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter asks this fragment for its click listeners through the TopicClickListener methods at
 * the end of the class. Every listener finds its row by reading the clicked view's tag as an
 * Integer position, so the adapter must set that tag.
 */
public class TopicListFragment extends SquareBaseListFragment<TopicVo> implements TopicAdapter.TopicClickListener  {

    /**
     * Opens the comment screen for the tapped topic once the user is logged in. The fourth
     * argument is true only on list type 2.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {  //item 跳转事项
        @Override
        public void onClick(View v) {
            if (!user.checkLogin(getActivity())) {
                return;
            }

            // getItem may return null for a stale position, so the null check keeps the click from
            // starting an activity with no topic.
            TopicVo topicVo = mAdapter.getItem((Integer) v.getTag());
            if (topicVo != null) {
                TopicCommentActivity.start(getActivity(), null, topicVo.casualTalk.id, listType == 2, 0, 0);
            }
        }
    };

    /**
     * The analytics event is logged on every tap, but navigation happens only when
     * isThemeCanClick() allows it. Unlike the other listeners, this one does not check topicVo for
     * null.
     */
    private View.OnClickListener themeClick = new View.OnClickListener() {//主题点
        @Override
        public void onClick(View v) {
            TopicVo topicVo = mAdapter.getItem((Integer) v.getTag());
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_INFORMATION_LIST_CLICK_THEME");
            if (isThemeCanClick()){
                TopicThemeListActivity.start(getActivity(),topicVo.casualTalk.themeContentId,topicVo.casualTalk.themeContentName );
            }
        }
    };

    /**
     * Opens the home page of the user whose id is in casualTalk.publishUserId.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {//用户点击
        @Override
        public void onClick(View v) {
            TopicVo topicVo = mAdapter.getItem((Integer) v.getTag());
            if (topicVo != null) {
                UserHomePageActivity.start(getActivity(), topicVo.casualTalk.publishUserId);
            }
        }
    };

    /**
     * Toggles praise from the current state: praiseState 0 sends an add request, and any other
     * value, such as 1, sends a removal. The state is only changed when the server replies.
     */
    private View.OnClickListener onPraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!user.checkLogin(getActivity())) {
                return;
            }

            TopicVo item = mAdapter.getItem((Integer) v.getTag());
            if (item.praiseState == 0) {
                doPraise(item);
            } else {
                deletePraise(item);
            }
        }
    };

    /**
     * The toast is shown before deleteConcern runs. deleteConcern only contacts the server on list
     * type 3, so on other list types this tap shows the toast and does nothing else.
     */
    private View.OnClickListener onTransparentClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!user.checkLogin(getActivity())) {
                return;
            }
            TopicVo topicVo = mAdapter.getItem((Integer) v.getTag());
            ToastUtil.showToast(getActivity(), R.string.info_deleted_remind);
            deleteConcern(topicVo);
        }
    };

    /**
     * Opens the item menu. position and topicVo are captured as finals, so the callbacks refer to
     * the row as it was when tapped.
     */
    private View.OnClickListener onOperationClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Integer position = (Integer) view.getTag();
            final TopicVo topicVo = mAdapter.getItem(position);
            if (topicVo != null) {
                AnalyticsUtil.trackEvent(getActivity(),"EVENT_TOPIC_LIST_OPERATION");
                ItemOperationHandler handler = new ItemOperationHandler(getActivity(), "list", topicVo, new ItemOperationHandler.OperationListener() {
                    @Override
                    public void onDeleted() {
                        // The row is only removed while the fragment is attached, but the delete
                        // event is posted either way so other lists can drop the topic.
                        if (isAdded()) {
                            mAdapter.remove(position);
                        }

                        postEventDeleteTopic(topicVo.casualTalk.id);
                        ToastUtil.showToast(getActivity(), R.string.delete_success);
                    }

                    @Override
                    public void onConcernChanged(boolean success) {
                        // success means a concern was added, for example concernNum 4 becomes 5
                        // with concernState 1. On failure the counter is decremented instead. On
                        // list type 3 the row is found again by identity and removed, because the
                        // captured position may no longer be valid.
                        if (success) {
                            topicVo.concernState = 1;
                            topicVo.casualTalk.concernNum += 1;
                            mAdapter.setData(position, topicVo);
                        } else {
                            topicVo.concernState = 0;
                            topicVo.casualTalk.concernNum -= 1;
                            if (listType == 3) {
                                int index = mAdapter.getData().indexOf(topicVo);
                                if (index >= 0) {
                                    mAdapter.remove(index);
                                }
                            } else {
                                mAdapter.setData(position, topicVo);
                            }
                        }

                        // Sends the new counts and states to other instances, whose TopicTag
                        // handler copies them into their matching rows.
                        postEventTopicChanged(topicVo);

                        if (isAdded()) {
                            if (success) {
                                ToastUtil.showToast(getActivity(), R.string.concern_success);
                            } else {
                                ToastUtil.showToast(getActivity(), R.string.cancel_concern_success);
                            }
                        }
                    }

                    @Override
                    public void onBack() {

                    }
                });
                handler.setCopyText("EVENT_TOPIC_LIST_ATTENTION");
                handler.show2();
            }
        }
    };


    @Override
    protected BaseQuickAdapter<TopicVo, BaseViewHolder> initAdapter() {

        // Picks the empty-list text before the adapter is created. Types 2, 3 and 4 share
        // lazy_refresh_no_data, type 1 uses lazy_refresh_no_data_area, and any other type leaves
        // the empty view unchanged.
        if (listType == 2 ||
                listType == 3 ||
                listType == 4){
            mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data);
        }else if (listType == 1){
            mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        }


        // The adapter is built on the base class's mDataList, so loaded pages and adapter rows are
        // the same list. Registering this fragment lets the adapter fetch the listeners below.
        TopicAdapter adapter = new TopicAdapter(mDataList, listType);
        adapter.setOnItemChildViewClickListener(this);
        return adapter;
    }

    @Override
    protected void loadData() {
        // page and pageSize come from the base list fragment, which advances them for paging.
        loadPageData(page, pageSize);
    }

    private void loadPageData(int pageIndex, int pageSize) {
        // A listType outside 1 to 4 sends no request, so the base class never gets a success or
        // error callback for that load.
        switch (listType) {
            case 1:
                loadPublicTopicList(pageIndex, pageSize);
                break;
            case 2:
                loadMyTopicList(pageIndex, pageSize);
                break;
            case 3:
                loadMyConcernTopicList(pageIndex, pageSize);
                break;
            case 4:
                loadUserTopicList(pageIndex, pageSize);
                break;
        }
    }

    private void loadPublicTopicList(int page, int size) {
        // Only the type 1 list sends the current user id, departmentNo and themeId; the other
        // loaders pass just the page values, plus mUserId for type 4.
        ApiClient.findCasualTalks(getActivity(), user.getId(), departmentNo,themeId, page, size, new GatewayCallback<TopicPageResponse>() {
            @Override
            public void onSuccess(TopicPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError error) {
                onDataError(error);
            }
        });
    }

    private void loadMyTopicList(int page, int size) {
        ApiClient.findMyCasualTalks(getActivity(), page, size, new GatewayCallback<TopicPageResponse>() {
            @Override
            public void onSuccess(TopicPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError error) {
                onDataError(error);
            }
        });
    }
    private void loadUserTopicList(int page, int size) {
        // Type 4 lists the topics of mUserId instead of those of the logged-in user.
        ApiClient.findPublicCasualTalks(getActivity(), mUserId, page, size, new GatewayCallback<TopicPageResponse>() {
            @Override
            public void onSuccess(TopicPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError error) {
                onDataError(error);
            }
        });
    }


    private void loadMyConcernTopicList(int page, int size) {
        ApiClient.findCasualTalkConcerns(getActivity(), page, size, new GatewayCallback<TopicPageResponse>() {
            @Override
            public void onSuccess(TopicPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError error) {
                onDataError(error);
            }
        });
    }

    /**
     * A reply that arrives can still report failure. In that case its errorInfo goes down the same
     * error path as a request error, so the base class handles both in one place. On success the
     * rows of the module are handed to handleData with a null second argument.
     */
    private void onDataSuccess(TopicPageResponse result) {
        if (result.isSuccess()) {
            handleData(result.response.getModule().rows, null);
        } else {
            onDataError(result.errorInfo);
        }
    }

    private void onDataError(Exception e) {
        handleError(e);
    }

    /**
     * Adds a praise and only updates the local state after the server confirms it: isSuccess must
     * hold and the module must be true. praiseState then becomes 1 and praiseNum goes up by one,
     * for example 7 becomes 8. If the host is finishing, the reply is ignored. On error, an
     * offline device gets the network-unavailable toast and otherwise the server's message is
     * shown.
     */
    private void doPraise(final TopicVo topicVo) {
        //点赞
        ApiClient.addCasualTalkPraise(getActivity(), topicVo.casualTalk.id, user.getId(), new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                if (isFinishing()) {
                    return;
                }

                if (result.isSuccess() && result.response.getModule()) {
                    topicVo.praiseState = 1;
                    topicVo.casualTalk.praiseNum += 1;
                    postEventTopicChanged(topicVo);

                    if (isAdded()) {
                        // The row is found by object identity rather than by a stored position,
                        // because the list may have been refreshed or shortened while the request
                        // was in flight.
                        int index = mAdapter.getData().indexOf(topicVo);
                        if (index >= 0) {
                            mAdapter.setData(index, topicVo);
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.showToast(getActivity(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Mirror of doPraise: after confirmation it sets praiseState to 0, lowers praiseNum by one,
     * broadcasts the change and redraws the row if it is still present.
     */
    private void deletePraise(final TopicVo topicVo) {       //删除点赞
        ApiClient.updateCasualTalkPraise(getActivity(), topicVo.casualTalk.id, user.getId(), new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                if (isFinishing()) {
                    return;
                }

                if (result.isSuccess() && result.response.getModule()) {
                    topicVo.praiseState = 0;
                    topicVo.casualTalk.praiseNum -= 1;
                    postEventTopicChanged(topicVo);

                    if (isAdded()) {
                        int index = mAdapter.getData().indexOf(topicVo);
                        if (index >= 0) {
                            mAdapter.setData(index, topicVo);
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.showToast(getActivity(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Has an effect only on list type 3. After the server confirms, the row is removed by identity
     * lookup; on other list types the method returns without any request.
     */
    private void deleteConcern(final TopicVo topicVo) {

        if (listType == 3) {
            ApiClient.updateCasualTalkConcern(getActivity(), topicVo.casualTalk.id, user.getId(), new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse result) {
                    if (isFinishing()) {
                        return;
                    }

                    if (result.isSuccess() && result.response.getModule()) {
                        int index = mAdapter.getData().indexOf(topicVo);
                        if (index >= 0) {
                            mAdapter.remove(index);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), result.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.showToast(getActivity(), error.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Reloads the list with a waiting indicator in any of three cases: themeName is "最新", listType
     * is 2, or the event's size, turned into a string, equals themeId. For example, size 12 with
     * themeId "12" triggers a refresh. Nothing happens before the adapter exists.
     */
    @Subscribe
    public void onEventMainThread(SizeRecord sizeRecord) {
        if (mAdapter != null
                && ("最新".equals(themeName) || listType == 2 || String.valueOf(sizeRecord.size).equals(themeId))) {
            showWaiting();
            refreshData();
        }
    }

    /**
     * A deletion is sent as a SessionRecord of type 5: the topic id goes in startTime and the
     * sender's toString goes in message, so receivers can skip their own events.
     */
    private void postEventDeleteTopic(long topicId) {
        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.type = 5;
        sessionRecord.startTime = topicId;
        sessionRecord.message = this.toString();
        EventBus.getDefault().post(sessionRecord);
    }


    @Subscribe
    public void onEventMainThread(SessionRecord sessionRecord) {
        // The sender has already removed its row in onDeleted, so handling its own event again is
        // skipped.
        if (this.toString().equals(sessionRecord.message)) {
            return;
        }

        if (sessionRecord.type != 5) {
            return;
        }

        if (mAdapter != null) {
            TopicVo find = null;
            List<TopicVo> list = mAdapter.getData();
            if (!CollectionUtils.isEmpty(list)) {
                for (TopicVo topicVo : list) {
                    // Only the first row with the deleted id is taken.
                    if (topicVo.casualTalk.id == sessionRecord.startTime) {
                        find = topicVo;
                        break;
                    }
                }
                if (find != null) {
                    // On list type 3 the removal goes through deleteConcern, which sends the
                    // concern update to the server before removing the row; other list types
                    // remove the row straight away.
                    if (listType == 3) {
                        deleteConcern(find);
                    } else {
                        mAdapter.remove(mAdapter.getData().indexOf(find));
                    }
                }
            }
        }
    }

    /**
     * TopicTag carries the changed topic object together with the sender's identity string.
     */
    private void postEventTopicChanged(TopicVo topicVo) {
        EventBus.getDefault().post(new TopicTag(topicVo, this.toString()));
    }

    @Subscribe
    public void onEventMainThread(TopicTag topicTag) {
        if (this.toString().equals(topicTag.tag)) {
            return;
        }

        //更新
        if (mAdapter != null) {
            List<TopicVo> list = mAdapter.getData();
            if (list == null) {
                return;
            }

            TopicVo find = null;
            // The loop does not stop at a match: every row with the same id gets the praise,
            // comment and concern counts, both states and the view count, and find ends up as the
            // last match.
            for (TopicVo vo : list) {
                if (vo.casualTalk.id == topicTag.topic.casualTalk.id) {
                    find = vo;
                    vo.casualTalk.praiseNum = topicTag.topic.casualTalk.praiseNum;
                    vo.casualTalk.commentNum = topicTag.topic.casualTalk.commentNum;
                    vo.casualTalk.concernNum = topicTag.topic.casualTalk.concernNum;
                    vo.concernState = topicTag.topic.concernState;
                    vo.praiseState = topicTag.topic.praiseState;
                    vo.casualTalk.views = topicTag.topic.casualTalk.views;
                }
            }

            // On list type 3 a topic whose concernState is now 0 is removed rather than redrawn.
            // The early return skips the full notify because remove updates the adapter itself;
            // when no row matched, the whole list is redrawn.
            if (listType == 3) {
                if (topicTag.topic.concernState == 0) {
                    if (find != null) {
                        mAdapter.remove(mAdapter.getData().indexOf(find));
                        return;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * These getters return the same listener instances each time, so every row shares one listener
     * per action and tells rows apart only by the view tag.
     */
    @Override
    public View.OnClickListener onTransparentClickListener() {
        return onTransparentClick;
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
        return themeClick;
    }
}
