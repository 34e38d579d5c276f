/*
 * Lists the comments of one clue inside a ClueDetailActivity. It loads pages through findComments
 * and hands them to the base list class. The clue id comes from the arguments set by newInstance,
 * and the clue itself is taken from the host in onCreate. Tapping a comment opens a reused action
 * sheet with reply, delete, report and cancel. Delete shows only for the comment's author, and
 * report only for other users. A successful delete posts a TitledItem event, lowers the host's
 * comment count, notifies the host and refreshes the list.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.CommentListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommentPageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.TitledItem;
import com.aldelin.linkage.ui.activity.AddClueCommentActivity;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.ReportActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.ScrollableHelper;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示爆料评论的Fragment
 */
public class ClueCommentListFragment extends BaseListFragment<Comment> implements View.OnClickListener, ScrollableHelper.ScrollableViewProvider {
    private long clueId;
    ClueDetailActivity hostActivity;
    InformationVo clue;

    /**
     * The clue id is stored in the arguments bundle, which onCreate reads back.
     */
    public static ClueCommentListFragment newInstance(long clueId) {
        ClueCommentListFragment fragment = new ClueCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is set only for a ClueDetailActivity host. getClue below and later calls on
        // hostActivity use it, so this fragment expects that host.
        if (getActivity() instanceof ClueDetailActivity) {
            hostActivity = (ClueDetailActivity) getActivity();
        }
        // The builder is created before initAdapter, which passes it to the adapter.
        mBuilder = new SpannableStringBuilder();
        clueId = getArguments().getLong("clue_id");
        clue = hostActivity.getClue();
    }

    public void reloadData() {
        // This does nothing until the fragment is attached and its adapter exists.
        if (isAdded() && mAdapter != null) {
            refreshData();
        }
    }

    private void loadPageData(final int pageNo, final int rowCount) {
        ApiClient.findComments(getActivity(), clueId, 0, pageNo, rowCount, new GatewayCallback<CommentPageResponse>() {
            @Override
            public void onSuccess(CommentPageResponse result) {
                if (result.isSuccess()) {
                    // Successful rows go to handleData. Failures take the handleError path, as
                    // network errors do.
                    handleData(result.response.getModule().rows, null);
                } else {
                    handleError(result.errorInfo);
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                handleError(error);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_clue_comment;
    }

    @Override
    public View getScrollableView() {
        // The RecyclerView is returned as the view that ScrollableHelper scrolls.
        return mRecyclerView;
    }

    /**
     * The sheet is built on the first tap and reused. mCurrComment is the comment the sheet's
     * buttons act on.
     */
    private ActionSheetDialog operationDialog;
    private Comment mCurrComment;

    private SpannableStringBuilder mBuilder;

    @Override
    protected BaseQuickAdapter<Comment, BaseViewHolder> initAdapter() {
        // The adapter receives the shared builder and the clue author's nickname. Swipe refresh
        // and the empty view are switched off for this list.
        CommentListAdapter adapter = new CommentListAdapter(mDataList, mBuilder, clue.information.nickName, 0);
        mSwipeRefreshEnable = false;
        mUseEmptyView = false;
        return adapter;
    }

    @Override
    protected void loadData() {
        loadPageData(page, pageSize);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // When the host's unFromDataCenter flag is set, taps open no sheet.
        if (hostActivity.unFromDataCenter) {
            return;
        }
        mCurrComment = mAdapter.getItem(position);
        if (operationDialog == null) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_comment_operation, null);
            View replay = dialogView.findViewById(R.id.reply_comment);
            replay.setOnClickListener(this);
            View delete = dialogView.findViewById(R.id.delete_comment);
            delete.setOnClickListener(this);
            View report = dialogView.findViewById(R.id.report);
            report.setOnClickListener(this);
            View cancel = dialogView.findViewById(R.id.cancel);
            cancel.setOnClickListener(this);
            operationDialog = ActionSheetHelper.createActionSheet(getActivity(),
                    dialogView);
        }
        // The numeric commentUserId is turned into a string to compare it with the user's string
        // id. For example, 1001 becomes "1001", which matches a user whose getId is "1001".
        String uid = mCurrComment.commentUserId + "";
        if (uid.equals(App.getApplication().getCurrentUser().getId())) {
            //用户是评论者
            operationDialog.findViewById(R.id.delete_comment).setVisibility(View.VISIBLE);
            operationDialog.findViewById(R.id.report).setVisibility(View.GONE);
        } else {
            //用户非评论者
            operationDialog.findViewById(R.id.delete_comment).setVisibility(View.GONE);
            operationDialog.findViewById(R.id.report).setVisibility(View.VISIBLE);
        }
        operationDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_comment:
                operationDialog.dismiss();
                // Replying is allowed only when gagState is 0. Any other value shows the banned
                // prompt instead.
                if (App.getApplication().getCurrentUser().getGagState() == 0) {
                    AddClueCommentActivity.launch(hostActivity, String.valueOf(clueId), 1,
                            String.valueOf(mCurrComment.commentUserId), mCurrComment.commentNickName);
                } else {
                    ToastUtil.showToast(hostActivity, getString(R.string.prompt_banned));
                }
                break;

            case R.id.report:
                operationDialog.dismiss();
                if (App.getApplication().getCurrentUser().getGagState() == 0) {
                    // Reporting follows the same gagState rule and passes the selected comment to
                    // the report screen.
                    ReportActivity.launch(hostActivity, 0, true, null, null, mCurrComment, null);
                } else {
                    ToastUtil.showToast(hostActivity, getString(R.string.prompt_banned));
                }
                break;

            case R.id.delete_comment:
                operationDialog.dismiss();
                deleteComment();
                break;
            case R.id.cancel:
                operationDialog.dismiss();
                break;
        }
    }

    private void deleteComment() {
        if (mCurrComment == null) {
            return;
        }
        // The id is copied and the selection cleared before the request starts, so a further call
        // with no new selection returns at the null check.
        final long commentId = mCurrComment.id;
        mCurrComment = null;
        ApiClient.deleteComment(getActivity(), commentId, 0, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                // The delete counts as done only when the call succeeds and its module value is
                // true. Otherwise the server's error message is shown.
                if (result.isSuccess() && result.response.getModule()) {
                    // UI work and events are skipped once the fragment is detached.
                    if (isAdded()) {
                        ToastUtil.showToast(getContext(), R.string.del_comment_success);

                        // The event carries the clue id as its title and the deleted comment id in
                        // createTime, so subscribers can identify which comment went.
                        TitledItem t = new TitledItem();
                        t.title = String.valueOf(clueId);
                        t.createTime = commentId;
                        EventBus.getDefault().post(t);
                        // The host's count goes down by one and the host is told the clue changed
                        // before the list reloads.
                        hostActivity.updateCommentCount(-1);
                        hostActivity.postClueChanged();

                        if (mAdapter != null) {
                            refreshData();
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                // The error toast is shown only while the fragment is attached.
                if (isAdded())
                    ToastUtil.showToast(getActivity(), error.getMessage());
            }
        });

    }

}
