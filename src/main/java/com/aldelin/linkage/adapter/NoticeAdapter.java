/*
 * Binds notice rows: a bold tag, a date, an optional image and a title that starts with blank
 * padding and is cut with an ellipsis to a fixed pixel budget. The budget is computed from the
 * screen width when the adapter is built, and the padding is built once from the first bound
 * title's paint. Both values then stay fixed for the adapter's life.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.NoticeVo;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.List;

public class NoticeAdapter extends SimpleBaseQuickAdapter<NoticeVo> {

    private int textWidth;
    private String appendSpace;

    public NoticeAdapter(List<NoticeVo> data, Activity activity) {
        super(R.layout.item_notice_fargment_list, data);
        Resources resources = activity.getResources();
        // The budget is two screen widths less the w334 dimension; for example, 1080 px and a 334
        // px offset give 1826 px of text before the ellipsis.
        textWidth = resources.getDisplayMetrics().widthPixels * 2 - resources.getDimensionPixelOffset(R.dimen.w334);
    }

    @Override
    protected void convert(BaseViewHolder holder, NoticeVo item) {
        TextView tag = holder.getView(R.id.notice_tag);
        tag.getPaint().setFakeBoldText(true);

        View divider = holder.getView(R.id.divider);

        TextView time = holder.getView(R.id.notice_time);
        TextView title = holder.getView(R.id.notice_title);
        RemoteImageView image = holder.getView(R.id.notice_image);
        image.setErrorImageResource(0);
        image.setDefaultImageResource(0);

        // The padding is measured with the title's paint to match the w72 width, so the title text
        // starts after that much blank space; the padding also counts against textWidth.
        if (appendSpace == null) {
            int dimensionPixelOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.w72);//这是那个玩意的宽度
            appendSpace = TextPadder.buildPadding(title.getPaint(), dimensionPixelOffset);
        }

        //分割线处理
        divider.setVisibility(holder.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);


        // 人为占位添加空格
        title.setText(TextUtils.ellipsize(appendSpace + item.listContentText, title.getPaint(), textWidth, TextUtils.TruncateAt.END));

        time.setText(DateFormatUtil.formatDate(item.publishDate));
        // Rows without an image URL hide the image view entirely.
        if (item.androidImgUrl != null) {
            image.setVisibility(View.VISIBLE);
            image.setImageUri(item.androidImgUrl);
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
