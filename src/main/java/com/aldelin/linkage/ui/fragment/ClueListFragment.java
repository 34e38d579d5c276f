/*
 * Shows a paged list of clues whose source depends on listType: 1 loads clues by department and
 * theme, 2 the current user's own, 3 the ones the user follows, and 4 the public clues of mUserId.
 * Each response goes through onDataSuccess or onDataError into the base class's handleData.
 * ClueAdapter reaches the click listeners through the getter methods at the end, and those
 * listeners open other screens or send praise and concern requests. Changes are posted on EventBus
 * with this.toString() as the sender tag, so other instances patch their own copy of the row while
 * the sender skips its own event. The adapter's player is released when the fragment pauses or is
 * hidden.
 */
package com.aldelin.linkage.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ClueAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.dialog.ItemOperationHandler;
import com.aldelin.linkage.event.InfoTag;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.SyncTime;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.AddClueActivity;
import com.aldelin.linkage.ui.activity.ClueThemeListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 线索列表
 *
 */
public class ClueListFragment extends SquareBaseListFragment<InformationVo> implements
        ClueAdapter.OnItemChildViewClickListener {

    @Override
    protected BaseQuickAdapter<InformationVo, BaseViewHolder> initAdapter() {

        // The adapter shares the base class's mDataList and is given listType. Registering the
        // fragment as OnItemChildViewClickListener is how the adapter obtains the listener fields
        // returned by the getters below.
        final ClueAdapter mSquareAdapte = new ClueAdapter(mDataList, listType, ClueListFragment.class);
        mSquareAdapte.setOnItemChildViewClickListener(this);
        return mSquareAdapte;
    }


    @Override
    protected void loadData() {
        // page and pageSize are kept by the base class, and the request itself is chosen by
        // listType in loadPageData.
        loadPageData(page, pageSize);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped whenever the fragment leaves the foreground.
        releasePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding triggers a release, and becoming visible again starts nothing.
        if (!isVisibleToUser) {
            releasePlayer();
        }
    }


    private void releasePlayer() {
        // The hint and pause callbacks can run before initAdapter has built the adapter, so a null
        // adapter is skipped.
        if (mAdapter != null) {
            ((ClueAdapter) mAdapter).releasePlayer();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(SyncTime timeInfo) {

        // A sync refreshes the list when it shows the "最新" theme or the user's own clues (type 2),
        // or when its themeId equals lastSync as text. For example, lastSync 12 matches themeId
        // "12" but not "012".
        if (mAdapter != null &&
                ("最新".equals(themeName) || listType == 2 || String.valueOf(timeInfo.lastSync).equals(themeId))) {
            showWaiting();
            refreshData();
        }
    }

    /**
     * Type 0 marks a deletion, and only type 0 is acted on by onEventMainThread(SessionRecord).
     * startTime carries the clue id and message carries the sender tag, so the sender ignores its
     * own post.
     */
    private void  postEventDeleteClue(long clueId) {
        SessionRecord info = new SessionRecord();
        info.type = 0;
        info.startTime = clueId;
        info.message = this.toString();
        EventBus.getDefault().post(info);
    }

    private void postEventClueChanged(InformationVo clueInfo) {
        // The label holds the sender tag that onEventMainThread(InfoTag) compares against to skip
        // this instance's own broadcast.
        EventBus.getDefault().post(new InfoTag(clueInfo, this.toString()));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(InfoTag clueInfo) {
        // The event is dropped if this instance posted it, because its row was already updated
        // locally.
        if (this.toString().equals(clueInfo.label) || mAdapter == null) {
            return;
        }
        List<InformationVo> dataList = mAdapter.getData();
        if (null == dataList) {
            return;
        }

        InformationVo vo = null;
        for (int i = 0; i < dataList.size(); i++) {
            // Rows match on information.id, and only the first match is patched. Only the counters
            // (praise, comment, views) and the praise and concern states are copied, while the
            // rest of the row keeps its local values.
            if (dataList.get(i).information.id == clueInfo.info.information.id) {
                vo = dataList.get(i);
                vo.information.praiseNum = clueInfo.info.information.praiseNum;
                vo.information.commentNum = clueInfo.info.information.commentNum;
                vo.concernState = clueInfo.info.concernState;
                vo.praiseState = clueInfo.info.praiseState;
                vo.information.views = clueInfo.info.information.views;
                break;
            }
        }
        // In the followed list (type 3), an unfollow made elsewhere removes the row. If no row
        // matched, vo stays null and the adapter is only told to redraw.
        if(listType == 3 && clueInfo.info.concernState==0 && null != vo) {
            mAdapter.remove(mAdapter.getData().indexOf(vo));
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadPageData(final int nextPage, int pageSize) {
        // Any listType other than 1 to 4 sends no request.
        switch (listType) {
            case 1:// 公共界面
                loadPublicClueList(nextPage, pageSize);
                break;
            case 2:// 我的界面
                loadMyClueList(nextPage, pageSize);
                break;
            case 3:// 我关注的界面
                loadMyConcernClueList(nextPage, pageSize);
                break;
            case 4:// 个人信息
                loadUserClueList(nextPage, pageSize);
                break;
        }
    }

    private void loadMyClueList(final int nextPage, int pageSize) {
        // Loads the current user's own clues.
        ApiClient.findMyInformations(getActivity(), user.getId(), nextPage, pageSize, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError e) {
                onDataError(e);
            }
        });
    }

    private void loadUserClueList(int nextPage, int pageSize) {
        // Loads the public clues of mUserId, which need not be the logged-in user, for a profile
        // page.
        ApiClient.findPublicInformations(getActivity(), mUserId, nextPage, pageSize, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError e) {
                onDataError(e);
            }
        });
    }

    /**
     * 最新线索
     */
    private void loadPublicClueList(final int nextPage, int pageSize) {
        // Loads clues filtered by departmentNo and themeId for the current user. The fourth filter
        // is passed as null.
        ApiClient.findInformations(getActivity(), user.getId(), departmentNo, themeId, null, nextPage, pageSize, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError e) {
                onDataError(e);
            }
        });
    }

    /**
     * 我的关注
     */
    private void loadMyConcernClueList(final int nextPage, int pageSize) {

        // Loads the clues the logged-in user follows; no user id is passed here.
        ApiClient.findConcerns(getActivity(), nextPage, pageSize, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse result) {
                onDataSuccess(result);
            }

            @Override
            public void onError(RequestError e) {
                onDataError(e);
            }
        });
    }

    /**
     * The empty view is set up for this listType on every successful response, before handleData,
     * so it is ready if the rows turn out to be empty.
     */
    private void onDataSuccess(InformationPageResponse result) {

        if (result.isSuccess()) {
            if (listType == 2) {
                mEmptyView.setEmptyTextAndImage(R.string.my_clue_no_data, R.drawable.my_clue_no_data);
                mEmptyView.showRefreshButton();
                mEmptyView.setRefreshButton(R.string.my_clue_add, -1, R.color.btn_normal, R.drawable.btn_edge_n);
                mEmptyView.setOnRefreshButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add button opens AddClueActivity only when gagState is 0. Otherwise
                        // the user sees the banned prompt.
                        if(user.getGagState() == 0) {
                            AddClueActivity.launch(getActivity(), 0L, null);
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.prompt_banned));
                        }
                    }
                });
            } else if (listType == 3 || listType == 4) {
                mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data);
            } else if(listType == 1) {
                mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
            }
            // The rows of the page go to the base class's handleData with no error.
            handleData(result.response.getModule().rows, null);
        } else {
            // A response that arrived but reports failure is passed on as an error, carrying
            // errorInfo.
            handleData(null, result.errorInfo);
        }
    }

    private void onDataError(Exception e) {
        // Only a RequestError shows the network failure toast, and only while the fragment is
        // resumed. Every error still reaches handleData.
        if (e instanceof RequestError) {
            // 发生了网络请求错误
            toastIfResumed(getString(R.string.network_failure));
        }
        handleData(null, e);
    }

    private View.OnClickListener themeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row position is read from the clicked view's tag.
            int position = (Integer) v.getTag();
            InformationVo vo = mAdapter.getItem(position);
            AnalyticsUtil.trackEvent(mContext, "EVENT_INFORMATION_LIST_CLICK_THEME");
            // The click is tracked even when isThemeCanClick() blocks opening the theme list.
            if(isThemeCanClick()) {
                ClueThemeListActivity.start(mContext, vo.information.themeContentId, vo.themeContentName, false);
            }
        }
    };

    private View.OnClickListener userClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            InformationVo clueInfo = mAdapter.getItem(position);
            // A null item means no row exists at that position, so nothing opens.
            if (null != clueInfo) {
                UserHomePageActivity.start(mContext, clueInfo.information.publishUserId);
            }
        }
    };

    private View.OnClickListener onPraiseClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsUtil.trackEvent(mContext, "EVENT_CLUE_LIST_CLICK_PRAISE");
            // checkLogin gates the action, and the click is tracked before the check.
            if (user.checkLogin(mContext)) {
                InformationVo clueInfo = mAdapter.getItem((Integer) v.getTag());
                // praiseState 0 means not yet praised, so a tap adds a praise. Any other value
                // removes it.
                if (clueInfo.praiseState == 0) {
                    doPraise(clueInfo, (Integer) v.getTag());
                } else {
                    deletePraise(clueInfo, (Integer) v.getTag());
                }
            }
        }
    };

    private View.OnClickListener onCommentClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsUtil.trackEvent(mContext,"EVENT_CLUE_LIST_CLICK_COMMENT");
            if (user.checkLogin(mContext)) {
                InformationVo clueInfo = mAdapter.getItem((Integer) v.getTag());
                // The listType == 2 flag tells the detail screen that the list holds the user's
                // own clues. Unlike the content click, the fifth argument here is true.
                ClueDetailActivity.launch(mContext, null, String.valueOf(clueInfo.information.id),
                        listType == 2, true, 0L, 0L, false);
            }
        }
    };

    private View.OnClickListener onOperationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Integer position = (Integer) v.getTag();
            final InformationVo info = mAdapter.getItem(position);
            if (info != null) {
                AnalyticsUtil.trackEvent(mContext, "EVENT_CLUE_LIST_OPERATION");
                // The "list" handler reports its results through the callbacks below, and each
                // callback finds the row again by object identity.
                ItemOperationHandler infoDialog = new ItemOperationHandler(mContext, "list", info, new ItemOperationHandler.OperationListener() {
                    @Override
                    public void onDeleted() {
                        // The server-side delete has already happened at this point. The item is
                        // removed only while the fragment is attached, but the event and the toast
                        // are sent regardless. The row is looked up again, as the list may have
                        // changed while the request was pending.
                        int index = mAdapter.getData().indexOf(info);
                        if (isAdded() && index >= 0) {
                            mAdapter.remove(index);
                        }
                        postEventDeleteClue(info.information.id);
                        ToastUtil.showToast(mContext, R.string.delete_success);
                    }

                    @Override
                    public void onConcernChanged(boolean isConcern) {
                        // indexOf matches this same object, so the row can be found at a new
                        // position or be absent (-1) after a refresh.
                        int index = mAdapter.getData().indexOf(info);
                        if (isConcern) {
                            info.concernState = 1;
                            // The follow count is changed locally by one instead of being read
                            // back from the server.
                            info.information.concernNum += 1;
                            if (index >= 0) {
                                mAdapter.setData(index, info);
                            }
                        } else {
                            info.concernState = 0;
                            info.information.concernNum -= 1;
                            if(listType == 3) {
                                // Removal in list type 3 looks the item up by identity rather than
                                // by position. A captured position can be stale if earlier rows
                                // have since been removed, and a reloaded list may not hold it.
                                if (index >= 0) {
                                    mAdapter.remove(index);
                                }
                            } else if (index >= 0) {
                                mAdapter.setData(index, info);
                            }
                        }
                        // The change is broadcast whether or not the fragment is attached, so
                        // other lists pick up the new concernState. The toast appears only while
                        // attached.
                        postEventClueChanged(info);
                        if (isAdded()) {
                            if (isConcern) {
                                ToastUtil.showToast(mContext, R.string.concern_success);
                            } else {
                                ToastUtil.showToast(mContext, R.string.cancel_concern_success);
                            }
                        }
                    }

                    @Override
                    public void onBack() {

                    }
                });
                infoDialog.setCopyText("EVENT_CLUE_LIST_ATTENTION");
                infoDialog.show2();
            }
        }
    };

    private View.OnClickListener onTransparentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.checkLogin(mContext)) {
                // deleteConcern sends a request only in list type 3, but this toast appears
                // immediately for any type and before any reply.
                deleteConcern((Integer) v.getTag());
                ToastUtil.showToast(mContext, R.string.info_deleted_remind);
            }
        }
    };

    private void deleteConcern(final int position) {
        // The item is taken by position right away, while removal after the reply uses the
        // object's current index.
        final InformationVo vo = mAdapter.getData().get(position);
        if(listType == 3) {
            ApiClient.updateConcern(mContext, vo.information.id, user.getId(), new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse result) {
                    // Replies that arrive once isFinishing() is true are dropped.
                    if(isFinishing()) {
                        return;
                    }
                    // Success needs both a successful response and a true module value. Anything
                    // else shows the server's message.
                    if (result.isSuccess() && result.response.getModule()) {
                        int index = mAdapter.getData().indexOf(vo);
                        if (index >= 0) {
                            mAdapter.remove(index);
                        }
                    } else {
                        ToastUtil.showToast(mContext, result.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError e) {
                    // The current connectivity state decides the message, so an offline device
                    // gets a generic message instead of the server's error text.
                    if (!NetworkUtils.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.showToast(mContext, e.getErrorMessage());
                    }
                }
            });
        }
    }

    private View.OnClickListener onItemClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the content and official comment views are tracked. Any other view id still
            // goes on to open the detail screen.
            switch (v.getId()) {
                case R.id.content:
                    AnalyticsUtil.trackEvent(mContext,"EVENT_CLUE_LIST_CLICK_CONTENT");
                    break;
                case R.id.official_comment:
                    AnalyticsUtil.trackEvent(mContext,"EVENT_CLUE_LIST_CLICK_OFFICE");
                    break;
            }

            if (user.checkLogin(mContext)) {

                InformationVo clueInfo = mAdapter.getItem((Integer) v.getTag());
                if (clueInfo != null) {
                    // The fifth argument is false here, unlike the comment click, which passes
                    // true.
                    ClueDetailActivity.launch(mContext, null, String.valueOf(clueInfo.information.id), listType == 2, false, 0L, 0L, false);
                }
            }
        }
    };

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(SessionRecord tag) {
        // Only deletion events (type 0) from other instances are handled, and only once the
        // adapter exists.
        if (this.toString().equals(tag.message) || tag.type != 0 || mAdapter == null) {
            return;
        }

        List<InformationVo> dataList = mAdapter.getData();
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        InformationVo vo = null;
        int position = 0;
        // A linear search by information.id. position stays 0 when nothing matches, but the null
        // check on vo then stops any action.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).information.id == tag.startTime) {
                vo = dataList.get(i);
                position = i;
                break;
            }
        }

        if (null != vo) {
            // In the followed list, a clue deleted elsewhere becomes an unfollow request, and the
            // row is removed only after the server confirms. Other lists drop the row at once.
            if (listType == 3) {
                deleteConcern(position);
            } else {
                mAdapter.remove(position);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(String event) {
        // Any String posted on the bus, whatever its content, releases the player.
        releasePlayer();
    }

    /**
     * Uses the position captured at click time to redraw the row, rather than looking the object
     * up again.
     */
    private void doPraise(final InformationVo info, final int position) {

        ApiClient.addPraise(mContext, info.information.id, user.getId(), new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                if(isFinishing()) {
                    return;
                }
                if (result.isSuccess() && result.response.getModule()) {
                    // The state and count are updated in place and broadcast, and the broadcast is
                    // sent even if the fragment is detached.
                    info.praiseState = 1;
                    info.information.praiseNum += 1;
                    postEventClueChanged(info);
                    if (isAdded()) {
                        mAdapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError e) {
                if (!NetworkUtils.isNetworkAvailable(mContext)){
                    ToastUtil.showToast(mContext, R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.showToast(mContext, e.getErrorMessage());
                }
            }
        });
    }

    private void deletePraise(final InformationVo info, final int position) {
        ApiClient.updatePraise(mContext, info.information.id, user.getId(), new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                if(isFinishing()) {
                    return;
                }
                if (result.isSuccess() && result.response.getModule()) {
                    info.praiseState = 0;
                    info.information.praiseNum -= 1;
                    postEventClueChanged(info);
                    if (isAdded()) {
                        // The row at the click-time position is replaced with the updated object.
                        mAdapter.setData(position,info);
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError e) {
                if (!NetworkUtils.isNetworkAvailable(mContext)){
                    ToastUtil.showToast(mContext, R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.showToast(mContext, e.getErrorMessage());
                }
            }
        });
    }

    /**
     * These getters hand ClueAdapter the listener fields defined above, one for each kind of child
     * view click.
     */
    @Override
    public View.OnClickListener onTransparentClickListener() {
        return onTransparentClick;
    }

    @Override
    public View.OnClickListener onItemClickListener() {
        return onItemClickListner;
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
    public View.OnClickListener onCommentClickListener() {
        return onCommentClick;
    }

    @Override
    public View.OnClickListener onThemeClickListener() {
        return themeClick;
    }
}
