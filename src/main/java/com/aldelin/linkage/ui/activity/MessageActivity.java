/*
 * Shows the signed-in user's message box as a paged list and reacts to taps on each row. Each page
 * request goes through loadPublicPageData, and its result or error is handed to the list base
 * class through handleData. Tapping a row marks it read on the server and flips its local flag,
 * then opens the linked content. If the linked content has been deleted, the row is removed
 * instead. A SessionRecord event can also remove a row; in both removal paths the server is asked
 * to delete the message.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.MessageAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.MessageBean;
import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.MessagePageResponse;
import com.aldelin.linkage.event.OrgSelection;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageActivity extends BaseListActivity<MessageBean> implements MessageAdapter.OnItemChildViewClickListener {

    /**
     * Opens the home page of the message's sender, taken from the MessageBean stored as the view's
     * tag; a view without that tag does nothing.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageBean info = (MessageBean) v.getTag();
            if (info != null) {
                UserHomePageActivity.start(MessageActivity.this, info.userId);
            }
        }
    };

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter is expected to store the row index under R.id.position; a missing tag
            // would fail when it is unboxed to int.
            int position = (int) v.getTag(R.id.position);
            MessageBean item = mAdapter.getData().get(position);
            // Rows with an id of zero or less are ignored entirely.
            if (item.id > 0) {
                if (item.isRead != 1) {
                    messageRead(item.id);
                }
                // This feedback check is separate from the deletion-state check below, so both can
                // act on the same tap.
                if (MessageBean.COMMENT_TYPE_FEEDBACK == item.infoType && item.informationId > 0) {
                    HisFeedBackListDetailActivity.start(MessageActivity.this, String.valueOf(item.informationId));
                }
                // An inforDelState of 0 means the linked content still exists: infoType 0 opens
                // the clue detail and infoType 5 opens the topic comments, both only when
                // informationId is positive.
                if (item.inforDelState == 0) {
                    if (item.infoType == 0 && item.informationId > 0) {
                        ClueDetailActivity.launch(MessageActivity.this, null, String.valueOf(item.informationId), false, MessageBean.MESSAGE_TYPE_COMMENT.equals(item.messageType), item.id, 0, false);
                    } else if (item.infoType == 5 && item.informationId > 0) {
                        TopicCommentActivity.start(MessageActivity.this, null, item.informationId, false, item.id, 0);
                    }
                } else {
                    MessageActivity.this.toastIfResumed(R.string.info_deleted_remind);
                    // The row is dropped locally before the server delete is sent, and the
                    // delete's result is not checked, so the list does not wait for the network.
                    mAdapter.getData().remove(item);
                    mAdapter.notifyDataSetChanged();
                    deleteMessage(item.id);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setTitle(R.string.message_center);
    }

    @Override
    protected BaseQuickAdapter<MessageBean, BaseViewHolder> initAdapter() {
        MessageAdapter adapter = new MessageAdapter(this.mDataList);
        adapter.setOnItemChildViewClickListener(this);
        return adapter;
    }

    @Override
    protected void loadData() {
        loadPublicPageData(page, pageSize);
    }

    private void loadPublicPageData(int pageIndex, int pageSize) {
        // Asks for the user's messages at the given page index, with fixed values 0 and "" for the
        // other filters.
        ApiClient.findMessageBox(this, user.getId(), pageIndex, 0, "", new GatewayCallback<MessagePageResponse>() {
            @Override
            public void onSuccess(MessagePageResponse response) {
                if (response.isSuccess()) {
                    // A successful page always posts an OrgSelection with index 0, even while the
                    // activity is finishing; only the list update is skipped then.
                    OrgSelection event = new OrgSelection();
                    event.selectedIndex = 0;
                    EventBus.getDefault().post(event);
                    if (!isFinishing()) {
                        onDataSuccess(response);
                    }
                } else {
                    ToastUtil.showToast(MessageActivity.this, response.getErrorMessage());
                    if (!isFinishing()) {
                        handleData(null, response.errorInfo);
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                if (!isFinishing()) {
                    handleData(null, error);
                }
            }
        });
    }

    /**
     * Takes the rows from the response's page module. A failed response is passed on as an error
     * through the same handleData call.
     */
    private void onDataSuccess(MessagePageResponse response) {
        if (response.isSuccess()) {
            PageEntity<MessageBean> module = response.response.getModule();
            handleData(module.rows, null);
        } else {
            handleData(null, response.errorInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the request only for a positive id with network available. Otherwise the row stays
     * unread locally.
     */
    private void messageRead(final long infoId) {
        if (infoId > 0 && NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.markMessageRead(null, infoId, new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    // The local read flag changes only after the server confirms it.
                    if (!isFinishing() && response.isSuccess()) {
                        updateMessageRead(infoId);
                    }
                }
            });
        }
    }

    /**
     * Marks the first row with a matching id as read and refreshes. If that row was removed while
     * the request was pending, nothing happens.
     */
    private void updateMessageRead(long id) {
        if (mAdapter.getData() != null) {
            for (MessageBean item : mAdapter.getData()) {
                if (item.id == id) {
                    item.isRead = 1;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void deleteMessage(long infoId) {
        ApiClient.deleteMessage(null, infoId, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {

            }
        });
    }

    @Subscribe
    public void onEventMainThread(SessionRecord record) {
        // Ignores records whose message equals this activity's toString(), and records without a
        // positive endTime. A matching row needs informationId equal to startTime and id equal to
        // endTime; for example startTime 42 and endTime 7 select the row with informationId 42 and
        // id 7.
        if (!toString().equals(record.message) && record.endTime > 0 && mAdapter != null) {
            List<MessageBean> list = mAdapter.getData();
            if (!CollectionUtils.isEmpty(list)) {
                MessageBean msgBean = null;
                for (MessageBean bean : list) {
                    if (bean.informationId == record.startTime && bean.id == record.endTime) {
                        msgBean = bean;
                        msgBean.inforDelState = 1;
                        break;
                    }
                }
                if (msgBean != null) {
                    deleteMessage(msgBean.id);
                    mAdapter.getData().remove(msgBean);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View.OnClickListener ouserClickListener() {
        return userClick;
    }

    @Override
    public View.OnClickListener onItemClickListener() {
        return onItemClick;
    }

}
