/*
 * Binds the user's own news comments: the top text shows either the plain comment or a reply that
 * names another user, and the bottom text shows a coloured prefix followed by the news title. Both
 * texts are built in one SpannableStringBuilder and one ForegroundColorSpan that the adapter keeps
 * across all rows, so any step that reuses the builder clears it first. Rows with commentType 0
 * take their time from commentDate and all other rows take it from replyDate.
 */
package com.aldelin.linkage.adapter;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.util.EmoticonBuilderProvider;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.util.DateFormatUtil;

import java.util.List;

public class NewsCommentAdapter extends SimpleBaseQuickAdapter<NewsMyComments> {

    private SpannableStringBuilder mBuilder = new SpannableStringBuilder();//追加文字
    private ForegroundColorSpan mColorSpan;//颜色

    //资讯类型
    private int mInfoType = 1;

    public NewsCommentAdapter(List<NewsMyComments> data) {
        super(R.layout.item_my_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsMyComments item) {
        // Created on the first bind through mContext and then reused for every row.
        if (mColorSpan == null) {
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.theme_color));
        }

        TextView content = holder.getView(R.id.content1);
        TextView content2 = holder.getView(R.id.content2);
        TextView time = holder.getView(R.id.time);

        if (item.commentType == 0) {
            time.setText(DateFormatUtil.formatDateTimeMinute(item.commentDate));
            EmoticonBuilderProvider.build(mContext, content, item.contentText, mBuilder);//解析表情
        } else {
            time.setText(DateFormatUtil.formatDateTimeMinute(item.replyDate));
            setContent(content, item.replyNickName, item.contentText);//赋值
        }

        //第二块内容
        mBuilder.clear();
        String newsCommnets = mContext.getString(R.string.news_commnets);
        if (!TextUtils.isEmpty(newsCommnets)) {
            mBuilder.append(newsCommnets);
            // The span covers only the prefix, and EXCLUSIVE_EXCLUSIVE keeps the title appended
            // after it out of the colour.
            mBuilder.setSpan(mColorSpan, 0, newsCommnets.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(item.infoTitle)) {
            mBuilder.append(item.infoTitle);
            if (mInfoType == 5) {
                //处理表情
                EmoticonBuilderProvider.build(mContext, content2, mBuilder);
            }
        }
        content2.setText(mBuilder);
    }

    private void setContent(TextView textView, String replyUserName, String msg) {

        if (TextUtils.isEmpty(replyUserName)) {
            //构建含表情文字
            EmoticonBuilderProvider.build(mContext, textView, msg, mBuilder);
            return;
        }
        String sourceString = mContext.getResources().getString(R.string.topic_reply_user, replyUserName);
        int replyUserStart = sourceString.indexOf(replyUserName);
        mBuilder.clear();
        mBuilder.append(sourceString);
        mBuilder.append(msg);

        // The span starts one character before the name and ends at the end of the name; for
        // example, a name of length 3 found at index 3 gives a coloured range from 2 to 6.
        mBuilder.setSpan(mColorSpan, replyUserStart - 1, replyUserStart + replyUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        EmoticonBuilderProvider.build(mContext, textView, mBuilder);
        textView.setText(mBuilder);
    }
}
