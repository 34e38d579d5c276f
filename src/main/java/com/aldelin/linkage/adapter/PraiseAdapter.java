/*
 * Binds the list of users who liked an item: avatar, nickname, like time and a certification mark,
 * with a spacer under every row except the last. Tapping an avatar opens that user's home page
 * through one shared listener that reads the row's PriseUser from the view tag.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.PriseUser;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 点赞用户列表适配器
 */
public class PraiseAdapter extends SimpleBaseQuickAdapter<PriseUser> {


    public PraiseAdapter(List<PriseUser> data) {
        super(R.layout.prise_user_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PriseUser item) {
        ImageView vIcon = holder.getView(R.id.v_icon);
        TextView commentItemName = holder.getView(R.id.comment_item_name);
        TextView commentItemTime = holder.getView(R.id.comment_item_time);
        RemoteCircleImageView commentItemIcon = holder.getView(R.id.comment_item_icon);
        View viewSpace = holder.getView(R.id.view_space);
        //最后一条不显示间隔
        if (viewSpace != null) {
            // The spacer is reset to visible first because a recycled view may have been the last
            // row; it is hidden only when the position equals size minus one, so with 5 items only
            // position 4 hides it.
            viewSpace.setVisibility(View.VISIBLE);
            if (holder.getAdapterPosition() == getData().size() - 1) {
                viewSpace.setVisibility(View.GONE);
            }
        }
        if (item != null) {
            // The image is cleared before the new URL or the default drawable is set, so a
            // recycled row drops the previous avatar first.
            commentItemIcon.setImageUri(null);
            commentItemName.setText(item.nickName);
            if(!StringUtils.isEmpty(item.praiseDate)){
                // praiseDate holds epoch milliseconds as text and is formatted in the device's
                // default time zone; for example, "0" under UTC becomes 1970-01-01 00:00:00. An
                // empty value leaves the time view unchanged.
                Date date = new Date(Long.valueOf(item.praiseDate));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              commentItemTime.setText(sdf.format(date));
            }


            if (item.headerUrl != null) {
                commentItemIcon.setImageUri(item.headerUrl);
            } else {
                commentItemIcon.setImageResource(R.drawable.icon_default_user_head);
            }
            if (item.certifiedType != null && item.certifiedType > 0) {
                vIcon.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.GONE);
            }
        }
        //对头像绑定点击事件 并实现跳转到个人主页的逻辑
        commentItemIcon.setOnClickListener(userClick);
        commentItemIcon.setTag(item);
    }
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PriseUser item= (PriseUser) v.getTag();
            if (item != null) {
                // The cast requires the adapter's context to be a ClueDetailActivity; any other
                // context throws ClassCastException on tap.
                UserHomePageActivity.start((ClueDetailActivity) mContext, item.userId);
            }
        }
    };
}
