/*
 * Lists the current user's own comments on news items of info type 1, fetched page by page through
 * ApiClient and handed to the base list fragment via handleData. Tapping a comment whose news item
 * is flagged as deleted removes that comment on the server and from the list. Tapping any other
 * comment opens it in NewsBrowserActivity. DeadlineRecord and ReadRecord events from the event bus
 * reload the list through refreshData, but only while the fragment is added and its adapter
 * exists.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.NewsCommentAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NewsMyCommentsPageResponse;
import com.aldelin.linkage.event.DeadlineRecord;
import com.aldelin.linkage.event.ReadRecord;
import com.aldelin.linkage.ui.activity.NewsBrowserActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

public class MyNewsInformationCommentsFragment extends BaseListFragment<NewsMyComments>{
    @Override
    protected BaseQuickAdapter<NewsMyComments, BaseViewHolder> initAdapter() {
        return new NewsCommentAdapter(mDataList);
    }

    /**
     * Info type sent with both the page query and the delete call, so a delete targets the same
     * kind of comment that was listed.
     */
    private int mInfoType = 1;

    @Override
    protected void loadData() {
        loadgetData(page,pageSize);
    }

    private void loadgetData(int page, int pageSize) {
        ApiClient.findMyNewsComments(getActivity() ,mInfoType,page, pageSize,
            new GatewayCallback<NewsMyCommentsPageResponse>() {
                @Override
                public void onSuccess(NewsMyCommentsPageResponse response) {
                    // When isFinishing reports true, the reply is dropped before any toast or list
                    // update.
                    if (isFinishing()) return;
                    if (response.isSuccess()) {
                        // On success the error argument is null, and on failure the rows are null,
                        // so exactly one of the two is set for handleData.
                        handleData(response.getModule().rows, null);
                    } else {
                        ToastUtil.showToast(getActivity(), response.getErrorMessage());
                        handleData(null,response.errorInfo);
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    ToastUtil.showToast(getActivity(), error.getErrorMessage());
                    handleData(null,error);
                }
            });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // A flag of 1 means the news item behind this comment is gone, so the comment is deleted
        // instead of opened; any other value opens it.
        if(mAdapter.getItem(position).inforDelState == 1){
            ToastUtil.showToast(getActivity(),getString(R.string.info_deleted_remind));
            deleteComment(mAdapter.getItem(position));
        } else {
            NewsMyComments newsMyComments = mAdapter.getItem(position);
            if(newsMyComments != null){
                NewsBrowserActivity.start(getActivity(),getString(R.string.news_information),null,
                        newsMyComments,String.valueOf(newsMyComments.describeUrl));
            }
        }
    }

    //删除信息评论的接口
    private void deleteComment(final NewsMyComments item) {
        // The item itself, not its position, is kept for the reply, so the right row is removed by
        // object even if the list changed while the request ran; the whole list is then redrawn.
        ApiClient.deleteNewsComment(getActivity(), item.id, mInfoType,
            new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (response.isSuccess() && response.getModule()) {
                        mAdapter.getData().remove(item);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(getActivity(), response.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    // The toast depends on connectivity at the time of failure: no network gives
                    // the fixed network-unavailable text, otherwise the error's own message is
                    // shown.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.showToast(getActivity(), error.getErrorMessage());
                    }
                }
            });
    }

    @Subscribe
    public void onEventMainThread(DeadlineRecord eventLevel) {
        // Events can arrive before the adapter is built or after the fragment is detached, and in
        // both cases the refresh is skipped.
        if (isAdded() && mAdapter != null) {
            refreshData();
        }
    }

    @Subscribe
    public void onEventMainThread(ReadRecord readRecord) {
        if (isAdded() && mAdapter != null) {
            refreshData();
        }
    }
}
