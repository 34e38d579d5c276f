/*
 * Binds message-center rows and leaves click handling to the host. When a listener provider is
 * set, each bind asks it for the row listener and the avatar listener. Those listeners find their
 * row through the R.id.position tag and the sender through the avatar's MessageBean tag. Rows
 * bound before the provider is set get no listeners until they are bound again.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.MessageBean;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.widget.RemoteCircleImageView;

import java.util.List;

/**
 * Message center rows: sender, time, message and the item it is about, with an unread mark. The
 * row carries its data position under R.id.position and the avatar carries the MessageBean, for
 * the host's shared listeners.
 */
public class MessageAdapter extends SimpleBaseQuickAdapter<MessageBean> {

    private OnItemChildViewClickListener mOnItemChildViewClickListener;

    public MessageAdapter(List<MessageBean> data) {
        super(R.layout.item_message, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageBean item) {
        RemoteCircleImageView icon = holder.getView(R.id.message_user_icon);
        TextView name = holder.getView(R.id.message_user_name);
        TextView time = holder.getView(R.id.message_time);
        TextView content = holder.getView(R.id.message_content);
        TextView info = holder.getView(R.id.message_info);
        View unread = holder.getView(R.id.message_unread);

        name.setText(item.nickName);
        time.setText(DateFormatUtil.formatDate(item.createDate));
        content.setText(item.content);
        info.setText(item.infoContent);
        // isRead 1 hides the dot; any other value shows it.
        unread.setVisibility(item.isRead == 1 ? View.GONE : View.VISIBLE);
        // Only a null URL falls back to the default head.
        if (item.headerUrl != null) {
            icon.setImageUri(item.headerUrl);
        } else {
            icon.setImageResource(R.drawable.icon_default_user_head);
        }

        // The position is stored at bind time, so it goes stale if items move without a rebind.
        holder.itemView.setTag(R.id.position, holder.getAdapterPosition());
        icon.setTag(item);
        if (mOnItemChildViewClickListener != null) {
            // The provider is asked again on each bind, so it may return one shared listener or a
            // new one each time.
            holder.itemView.setOnClickListener(mOnItemChildViewClickListener.onItemClickListener());
            icon.setOnClickListener(mOnItemChildViewClickListener.ouserClickListener());
        }
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        this.mOnItemChildViewClickListener = listener;
    }

    public interface OnItemChildViewClickListener {
        View.OnClickListener onItemClickListener();

        View.OnClickListener ouserClickListener();
    }
}
