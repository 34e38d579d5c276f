/*
 * Binds information rows with a title, a publish date, body text and, when attachments exist, the
 * first attachment's thumbnail. Each bind stores the row's adapter position on the image view, and
 * the shared click listener reads it back, fetches the item with getItem and opens a preview of
 * that first image. Only the first row shows its divider.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.ImageLoader;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends SimpleBaseQuickAdapter<InformationVo> {

    public NoticeListAdapter(List<InformationVo> data) {
        super(R.layout.item_notice_list, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, InformationVo item) {
        TextView title = holder.getView(R.id.title);
        TextView msg = holder.getView(R.id.msg);
        NineGridViewWrapper iv_content = holder.getView(R.id.iv_content);
        TextView content = holder.getView(R.id.content);
        View divider = holder.getView(R.id.divider);
        int position = holder.getAdapterPosition();
        if (position == 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        title.setText(item.information.title);
        msg.setText(DateFormatUtil.formatDate(item.information.publishDate));
        content.setText(item.information.contentText);

        // A null attachment list counts as zero images, so the image view is hidden.
        int size = item.imgAttachFiles == null ? 0 : item.imgAttachFiles.size();

        if (size > 0) {
            iv_content.setVisibility(View.VISIBLE);
            // The position stored here is what imageOnClickListener uses to find the clicked item.
            iv_content.setTag(R.id.position, holder.getAdapterPosition());
            ImageLoader.load4(mContext, item.imgAttachFiles.get(0).thumbnailImgUrl, iv_content);
            iv_content.setOnClickListener(imageOnClickListener);
        } else {
            iv_content.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int pos = (int) v.getTag(R.id.position);
            // The list holds at most one entry, built from the first attachment's thumbnail and
            // physicsFullFileName; null or empty attachments leave it empty, and the empty list is
            // still passed to the preview.
            final ArrayList<NineGridImageInfo> list = new ArrayList<>();
            final List<AttachFile> attachFiles = getItem(pos).imgAttachFiles;
            if (attachFiles != null) {
                if (attachFiles.size() > 0) {
                    NineGridImageInfo info = new NineGridImageInfo();
                    info.setThumbnailUrl(attachFiles.get(0).thumbnailImgUrl);
                    info.setFullImageUrl(attachFiles.get(0).physicsFullFileName);
                    list.add(info);
                }
            }
            // The preview opens at index 0 and gets the clicked view's parent as its container.
            ImagePreviewAdapter.show(mContext, (ViewGroup) v.getParent(), 0, list);
        }
    };
}
