/*
 * Lists comments from findMyComments of one kind, set by the "type" argument: 0 for clue comments
 * and 5 for topic comments, chosen with asClueComment or asTopicComment before onCreate. loadData
 * fetches the current page for that type and hands the rows or the error to handleData. Tapping a
 * comment opens its clue or topic screen. When the item it belongs to is flagged deleted, the tap
 * instead deletes the comment on the server through the endpoint for its type. Two EventBus
 * handlers drop comments removed elsewhere, one matching on SessionRecord fields and the other on
 * TitledItem fields.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.CommentAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.CommentPageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.TitledItem;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.TopicCommentActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyCommentFragment extends BaseListFragment<Comment> {
    /**
     * For values other than 0 and 5, item taps open nothing and deleteComment sends no request.
     */
    private int mInfoType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless asClueComment, asTopicComment or another setArguments call
        // ran first, and a missing key falls back to 0, the clue type.
        mInfoType = getArguments().getInt("type", 0);
    }

    /**
     * Replaces any earlier arguments and must run before onCreate reads the type.
     */
    public void asTopicComment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 5);
        setArguments(bundle);
    }

    public void asClueComment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        setArguments(bundle);
    }

    @Override
    protected BaseQuickAdapter<Comment, BaseViewHolder> initAdapter() {
        return new CommentAdapter(mDataList,mInfoType);
    }

    @Override
    protected void loadData() {
        loadgetData(page,pageSize);
    }
    /**
     * Both failure paths toast the message and pass a null list with the error to handleData; a
     * request error also runs the callback's own onError first.
     */
    private void loadgetData(int page, int rows) {
        ApiClient.findMyComments(getActivity(),mInfoType, page,rows, new GatewayCallback<CommentPageResponse>() {
            @Override
            public void onSuccess(CommentPageResponse response) {
                if(isFinishing()){
                    return;
                }
                if(response.isSuccess()){
                    handleData(response.response.getModule().rows,null);
                }else {
                    ToastUtil.showToast(getActivity(),response.getErrorMessage());
                    handleData(null,response.errorInfo);
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                ToastUtil.showToast(getActivity(),error.getErrorMessage());
                handleData(null,error);
            }
        });
    }

    /**
     * The base handling runs first. A comment on a deleted item (inforDelState 1) is deleted
     * instead of opened; otherwise the type picks the clue or topic screen, each given the item's
     * informationId and the comment id.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if(mAdapter.getItem(position).inforDelState == 1){
            ToastUtil.showToast(getActivity(),getString(R.string.info_deleted_remind));
            deleteComment(mAdapter.getItem(position));
        }else if(mInfoType == 0){
            ClueDetailActivity.launch(getActivity(),
                    null,
                    String.valueOf(mAdapter.getItem(position).informationId),
                    false,
                    true,
                    0L,
                    mAdapter.getItem(position).id, false);
        }else if(mInfoType == 5){
            TopicCommentActivity.start(getActivity(),
                    null,
                    mAdapter.getItem(position).informationId,
                    false,
                    0L,
                    mAdapter.getItem(position).id);
        }
    }

    /**
     * Each type uses its own delete endpoint; the comment leaves the list only when the server
     * returns success with a true module, and replies arriving after isFinishing() are ignored.
     */
    private void deleteComment(final Comment comment){
        if(mInfoType == 0){
            ApiClient.deleteComment(getActivity(), comment.id, mInfoType,new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if(isFinishing()){
                        return;
                    }
                    if(response.isSuccess() && response.response.getModule()){
                        mAdapter.getData().remove(comment);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showToast(getActivity(),response.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    if(NetworkUtils.isNetworkAvailable(getActivity())){
                        ToastUtil.showToast(getActivity(), error.getErrorMessage());
                    }else {
                        ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                    }
                }
            });
        }else if(mInfoType == 5){
            ApiClient.deleteCasualTalkComment(getActivity(), comment.id, mInfoType,new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if(isFinishing()){
                        return;
                    }
                    if(response.isSuccess() && response.response.getModule()){
                        mAdapter.getData().remove(comment);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showToast(getActivity(),response.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    if(NetworkUtils.isNetworkAvailable(getActivity())){
                        ToastUtil.showToast(getActivity(), error.getErrorMessage());
                    }else {
                        ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(SessionRecord sessionRecord) {
        // Ignores records whose message equals this instance's toString(), records for another
        // type, and records with a non-positive duration; startTime is matched against
        // informationId and duration against the comment id.
        if (!toString().equals(sessionRecord.message) && mInfoType == sessionRecord.type && sessionRecord.duration > 0 && mAdapter != null) {
            Comment comment = null;
            List<Comment> comments = mAdapter.getData();
            if (!CollectionUtils.isEmpty(comments)) {
                // The loop does not stop at a match, so every matching comment is flagged deleted
                // and the last one is kept; e.g. startTime 42 and duration 7 select the comment
                // with informationId 42 and id 7.
                for (Comment c : comments) {
                    if (c.informationId == sessionRecord.startTime && c.id == sessionRecord.duration) {
                        comment = c;
                        comment.inforDelState = 1;
                    }
                }
            }
            if (comment != null) {
                // The server delete runs asynchronously, so the row is also removed here at once;
                // a later successful reply removes it again, which leaves the list unchanged.
                deleteComment(comment);
                mAdapter.getData().remove(comment);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(TitledItem titledItem) {
        if (mAdapter != null) {
            Comment comment = null;
            List<Comment> comments = mAdapter.getData();
            if (!CollectionUtils.isEmpty(comments)) {
                for (Comment c : comments) {
                    // title must parse as a long or this throws NumberFormatException. The first
                    // comment whose informationId equals it and whose id equals createTime is
                    // removed from the list only, with no server call.
                    if (c.informationId == Long.parseLong(titledItem.title) && c.id == titledItem.createTime) {
                        comment = c;
                        break;
                    }
                }
            }
            if (comment != null) {
                mAdapter.getData().remove(comment);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
