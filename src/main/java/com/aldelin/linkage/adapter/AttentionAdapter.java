/*
 * Binds AttentionAndFansEntity records into rows with an avatar, a verified badge and a nickname,
 * and leaves the row untouched for a null item.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AttentionAndFansEntity;
import com.aldelin.linkage.widget.RemoteCircleImageView;

import java.util.List;

public class AttentionAdapter extends SimpleBaseQuickAdapter<AttentionAndFansEntity> {

    public AttentionAdapter(List<AttentionAndFansEntity> list) {
        super(R.layout.item_attention_and_fans, list);
    }

    @Override protected void convert(BaseViewHolder helper, AttentionAndFansEntity item) {
        RemoteCircleImageView imgHead = helper.getView(R.id.img_head);
        ImageView vIcon = helper.getView(R.id.v_icon);
        TextView tvName = helper.getView(R.id.tv_name);

        if (item != null) {
            // A null headerUrl falls back to the bundled default avatar.
            if (item.headerUrl != null) {
                imgHead.setImageUri(item.headerUrl);
            } else {
                imgHead.setImageResource(R.drawable.icon_default_user_head);
            }
            // A certifiedType above zero shows the badge, and any other value hides it. Both
            // branches are needed because recycled rows keep their previous visibility.
            if (item.certifiedType > 0) {
                vIcon.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.GONE);
            }

            tvName.setText(item.nickName);
        }
    }
}
