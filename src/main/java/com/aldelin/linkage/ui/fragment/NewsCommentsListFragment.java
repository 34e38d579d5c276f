/*
 * Shows the public comments on one news item, identified by the news id and info category that the
 * host NewsCommentsListActivity holds as strings and that onCreate parses into longs. Pages are
 * loaded through ApiClient and handed to the base list via handleData. Tapping a comment opens a
 * single reused action sheet offering reply, plus delete for the user's own comments or report for
 * anyone else's, with mCurrComment carrying the tapped comment into the sheet's handlers. A
 * successful delete posts TitledItem and ReadRecord events on the event bus and reloads the list,
 * and the two header buttons write a new comment or close the screen.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.NewsCommentListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NewsMyCommentsPageResponse2;
import com.aldelin.linkage.event.ReadRecord;
import com.aldelin.linkage.event.TitledItem;
import com.aldelin.linkage.ui.activity.AddNewsCommentActivity;
import com.aldelin.linkage.ui.activity.NewsCommentsListActivity;
import com.aldelin.linkage.ui.activity.ReportActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 新闻评论列表
 */
public class NewsCommentsListFragment extends BaseListFragment<NewsMyComments> implements View.OnClickListener{
    private LinearLayout news_write_comments;
    private LinearLayout news_comments_list;
    private NewsCommentsListActivity newsCommentsListActivity;
    private long newsInformationId;//新闻id
    private long sourceKinds;//信息类别
    private ActionSheetDialog operationDialog;
    private NewsMyComments mCurrComment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be NewsCommentsListActivity with numeric strings in both fields: another
        // host throws ClassCastException, and a null or non-numeric value makes Long.parseLong
        // throw NumberFormatException, so both ids stay fixed for the fragment's life.
        newsCommentsListActivity = (NewsCommentsListActivity) getActivity();
        newsInformationId = Long.parseLong(newsCommentsListActivity.newsInformationId);
        sourceKinds = Long.parseLong(newsCommentsListActivity.sourceKinds);
    }

    @Override
    public void initParams() {
        // The two header buttons are looked up on rootView and bound to this fragment's onClick
        // before the base setup runs.
        news_write_comments = (LinearLayout) rootView.findViewById(R.id.news_write_comments);
        news_comments_list = (LinearLayout) rootView.findViewById(R.id.news_comments_list);
        news_write_comments.setOnClickListener(this);
        news_comments_list.setOnClickListener(this);
        super.initParams();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if (adapter == null || mAdapter.getData() == null) return;
        Object object = mAdapter.getItem(position);
        if (object == null || !(object instanceof NewsMyComments)) return;
        // Kept in a field because the sheet's click handlers are created once and must act on
        // whichever comment was tapped last.
        mCurrComment = (NewsMyComments) object;
        // The sheet and its four handlers are built on the first tap only; later taps reuse it and
        // change only which buttons are visible.
        if (operationDialog == null) {
            View operationContainerView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_my_comment_operation, null);
            operationContainerView.findViewById(R.id.reply_comment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operationDialog.dismiss();
                        // A gag state of 0 lets the user reply, and any other value shows the
                        // banned prompt. The reply passes type 1 with the commenter's id and
                        // nickname, whereas a new comment from the header passes 0 and nulls.
                        if (user.getGagState() == 0) {
                            AddNewsCommentActivity.launch(getActivity(), String.valueOf(newsInformationId),1, String.valueOf(mCurrComment.commentUserId), mCurrComment.commentNickName,String.valueOf(sourceKinds));
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.prompt_banned));
                        }
                    }
                });
            operationContainerView.findViewById(R.id.delete_comment)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operationDialog.dismiss();
                        deleteComment();
                    }
                });
            operationContainerView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationDialog.dismiss();
                    // Reads the gag state from the application's current user rather than from the
                    // user field used by reply and write.
                    if(App.getApplication().getCurrentUser().getGagState() == 0){
                        ReportActivity.launch(getActivity(), 1, true, null, null, null, mCurrComment);
                    }else {
                        ToastUtil.showToast(getActivity(), R.string.prompt_banned);
                    }
                }
            });
            operationContainerView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operationDialog.dismiss();
                    }
                });
            operationDialog = ActionSheetHelper.createActionSheet(getActivity(),
                operationContainerView);
        }
        /* 评论者是本人则显示删除，否则显示举报 */
        if((mCurrComment.commentUserId + "").equals(App.getApplication().getCurrentUser().getId())) {
            operationDialog.findViewById(R.id.delete_comment).setVisibility(View.VISIBLE);
            operationDialog.findViewById(R.id.report).setVisibility(View.GONE);
        } else {
            operationDialog.findViewById(R.id.delete_comment).setVisibility(View.GONE);
            operationDialog.findViewById(R.id.report).setVisibility(View.VISIBLE);
        }
        operationDialog.show();
    }

    @Override
    protected BaseQuickAdapter<NewsMyComments, BaseViewHolder> initAdapter() {
        return new NewsCommentListAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        loadPublicPageData(page, pageSize);
    }

    @Override
    protected int getContentViewId() {
        // The layout must contain the two header buttons that initParams looks up by id.
        return R.layout.activity_list_news_information;
    }

    private void loadPublicPageData(int page, int pageSize) {
        // The query is scoped to the news id and category parsed in onCreate.
        ApiClient.findNewsComments(getActivity(), newsInformationId, sourceKinds, page,
            pageSize, new GatewayCallback<NewsMyCommentsPageResponse2>() {
                @Override
                public void onSuccess(NewsMyCommentsPageResponse2 response) {
                    // A failed response shows a toast and is passed to handleData, so the list is
                    // told that loading ended.
                    if (response.isSuccess()) {
                        onDataSuccess(response);
                    } else {
                        ToastUtil.showToast(getActivity(), response.getErrorMessage());
                        handleData(null, response.errorInfo);
                    }
                }

                @Override
                public void onError(RequestError error) {
                    // A transport failure shows no toast here and only passes the error on to
                    // handleData.
                    handleData(null, error);
                }
            });
    }

    private void onDataSuccess(NewsMyCommentsPageResponse2 response) {
        if (response.isSuccess()) {
            handleData(response.getModule().rows, null);
        } else {
            handleData(null, response.errorInfo);
        }
    }

    /**
     * Callable from outside this fragment to reload the list; it does nothing until the fragment
     * is attached and the adapter exists.
     */
    public void reloadData() {
        if (isAdded() && mAdapter != null) {
            refreshData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_write_comments:
                if (user.getGagState() == 0) {
                    AddNewsCommentActivity.launch(getActivity(), String.valueOf(newsInformationId),0,null, null,String.valueOf(sourceKinds));
                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.prompt_banned));
                }
                break;
            // Finishes the host activity instead of opening another screen.
            case R.id.news_comments_list:
                getActivity().finish();
                break;
        }
    }

    private void deleteComment() {
        if (mCurrComment == null) {
            return;
        }
        // The id is copied and mCurrComment cleared before the request, so a second delete without
        // a new tap returns at the null check, while the reply still knows which id it removed.
        final long commentId = mCurrComment.id;
        mCurrComment = null;

        ApiClient.deleteNewsComment(getActivity(), commentId,sourceKinds, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                if (response.isSuccess() && response.getModule()) {
                    // The event posts and the refresh need an attached fragment, so a reply that
                    // arrives after detach does nothing beyond this check.
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.showToast(getContext(), R.string.del_comment_success);
                    // TitledItem carries the news id as its title and the deleted comment id in
                    // createTime, and ReadRecord carries the news id in lastRead.
                    // MyNewsInformationCommentsFragment reloads its list when it receives a
                    // ReadRecord.
                    TitledItem titledItem = new TitledItem();
                    titledItem.title = String.valueOf(newsInformationId);
                    titledItem.createTime = commentId;
                    EventBus.getDefault().post(titledItem);
                    ReadRecord readRecord = new ReadRecord();
                    readRecord.lastRead = newsInformationId;
                    EventBus.getDefault().post(readRecord);
                    if (mAdapter != null) {
                        refreshData();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), response.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                if (isAdded()) {
                    ToastUtil.showToast(getActivity(), error.getErrorMessage());
                }
            }
        });
    }
}
