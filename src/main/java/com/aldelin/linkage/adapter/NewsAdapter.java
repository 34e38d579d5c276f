/*
 * Binds news rows. All display data comes from the nested newsInformation, which must not be null.
 * The thumbnail view is hidden when there is no URL. The unread dot shows only when the adapter
 * was built with list type 3 and the item's isHasRead is the string "1".
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.List;

/**
 * News rows: title, thumbnail, date and comment count; the followed list (listType 3) also marks
 * news with unread replies.
 */
public class NewsAdapter extends SimpleBaseQuickAdapter<NewsInforMationVo> {

    /**
     * Fixed for the adapter's life; only the value 3 lets the unread mark appear.
     */
    private int mListType;

    public NewsAdapter(List<NewsInforMationVo> data, int listType) {
        super(R.layout.item_news, data);
        mListType = listType;
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsInforMationVo item) {
        TextView title = holder.getView(R.id.news_title);
        TextView time = holder.getView(R.id.news_time);
        TextView comments = holder.getView(R.id.news_comment_num);
        RemoteImageView image = holder.getView(R.id.news_image);
        View unread = holder.getView(R.id.news_unread);

        title.setText(item.newsInformation.title);
        time.setText(DateFormatUtil.formatDate(item.newsInformation.createDate));
        comments.setText(String.valueOf(item.newsInformation.commentNum));
        if (item.newsInformation.thumbnailUrl != null) {
            image.setVisibility(View.VISIBLE);
            image.setImageUri(item.newsInformation.thumbnailUrl);
        } else {
            // Both branches set visibility, so a recycled row never keeps the previous item's
            // image state.
            image.setVisibility(View.GONE);
        }
        // listType 3 is InforMationFragment.LIST_TYPE_MY_CONCERT.
        unread.setVisibility(mListType == 3 && "1".equals(item.isHasRead) ? View.VISIBLE : View.GONE);
    }
}
