/*
 * Binds ranking rows: a rank number, a certification icon, the user name, the points total and an
 * avatar. The rank number comes from the adapter position rather than from the item, so the data
 * list must already be in rank order. Tapping the head container opens that user's home page
 * through a shared listener that reads the Rank from the view tag.
 */
package com.aldelin.linkage.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.ui.activity.RankListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.widget.RemoteCircleImageView;

import java.util.List;

/**
 * 排行列表适配器
 */
public class RankListAdapter extends SimpleBaseQuickAdapter<Rank> {


    public RankListAdapter(List<Rank> data) {
        super(R.layout.item_rank, data);
    }

    @Override

    protected void convert(BaseViewHolder holder, Rank item) {
        TextView itemRanking = holder.getView(R.id.item_ranking);
        RelativeLayout itemUserHead = holder.getView(R.id.item_user_head);
        RemoteCircleImageView itemImgHead = holder.getView(R.id.item_img_head);
        ImageView itemIvIcon = holder.getView(R.id.item_iv_icon);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvFen = holder.getView(R.id.tv_fen);

        if (item.certifiedType > 0) {
            itemIvIcon.setVisibility(View.VISIBLE);
        } else {
            itemIvIcon.setVisibility(View.GONE);
        }
        // Rank numbers are one-based; position 0 shows "1." and position 9 shows "10.".
        int ada = holder.getAdapterPosition() + 1;
        itemRanking.setText(ada + ".");
        // Positions 0 to 2 (ranks 1 to 3) use the theme colour, and every other row is set back to
        // the primary text colour so a recycled view does not keep the highlight.
        if (holder.getAdapterPosition() < 3) {
            itemRanking.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        } else {
            itemRanking.setTextColor(mContext.getResources().getColor(R.color.text_color_primary));
        }
        // A null name is replaced by an empty string so the previous row's name is cleared.
        if (item.pointsStatistics.userName != null) {
            tvName.setText(item.pointsStatistics.userName);
        } else {
            tvName.setText("");
        }

        tvFen.setText(item.pointsStatistics.sumPoints + " 积分");

        if (TextUtils.isEmpty(item.userHeaderUrl)) {
            itemImgHead.setImageResource(R.drawable.icon_default_user_head);
        } else {
            itemImgHead.setImageUri(item.userHeaderUrl);
        }
        itemUserHead.setOnClickListener(userClick);
        itemUserHead.setTag(item);
    }

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Rank item = (Rank) v.getTag();
            if (item != null) {
                // The cast requires the adapter's context to be a RankListActivity; any other
                // context throws ClassCastException on tap.
                UserHomePageActivity.start((RankListActivity) mContext, item.userId);
            }
        }
    };
}
