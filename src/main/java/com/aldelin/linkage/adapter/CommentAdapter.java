/*
 * Binds the user's comments into item_my_comment rows, each with two text views. content1 shows
 * the comment text, or for a reply a coloured reply-to line followed by the text. content2 shows
 * an optional coloured source tip, chosen by mInfoType, followed by the referenced post's content.
 * The time comes from commentDate or replyDate depending on commentType. One
 * SpannableStringBuilder and one colour span are shared across every row and both text views.
 */
package com.aldelin.linkage.adapter;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.util.DateFormatUtil;

import java.util.List;

public class CommentAdapter extends SimpleBaseQuickAdapter<Comment> {



    /**
     * Shared scratch buffer: setContent clears and fills it for content1, and convert clears it
     * again before building content2.
     */
    private SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Created on the first bind and reused for every row afterwards.
     */
    private ForegroundColorSpan mColorSpan;
    /**
     * 0 selects the clue source tip and 5 the topic tip; any other value shows no tip.
     */
    private int mInfoType;

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {

        if (mColorSpan == null) {
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.theme_color));
        }
        TextView content1 = helper.getView(R.id.content1);
        TextView content2 = helper.getView(R.id.content2);
        TextView time =  helper.getView(R.id.time);

        // Non-zero commentType values all take the reply branch.
        if (item.commentType == 0) { //评论类型: 0 评论 ;1回复
            time.setText(DateFormatUtil.formatDateTimeMinute(item.commentDate));
            EmoticonBuilderProvider.setEmoticonText(mContext,content1,item.contentText, mBuilder);
        } else {
            time.setText(DateFormatUtil.formatDateTimeMinute(item.replyDate));
            setContent(content1 ,item.replyNickName, item.contentText);
        }
        // Clears whatever the content1 step left in the shared buffer.
        mBuilder.clear();
        String tip = null;
        if (mInfoType == 0) {
            tip = mContext.getString(R.string.clue_source);
        } else if (mInfoType == 5) {
            tip = mContext.getString(R.string.topic_source);
        }
        // The colour covers only the tip, indices 0 to tip.length().
        if (!TextUtils.isEmpty(tip)) {
            mBuilder.append(tip);
            mBuilder.setSpan(mColorSpan, 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(item.inforContent)) {
            mBuilder.append(item.inforContent);
            // Emoticon spans are applied to the referenced content only for topic sources (type
            // 5).
            if (mInfoType == 5){
                EmoticonBuilderProvider.spanEmoticons(mContext, content2, mBuilder);
            }
        }

        content2.setText(mBuilder);

    }

    /**
     * A reply-to line is added only when a nickname exists. The colour span starts one character
     * before the nickname, so the formatted title must contain the nickname after at least one
     * character. Example: nickname of length 3 found at index 7 colours indices 6 through 9.
     */
    private void setContent(TextView commentTextView, String commentNickName, String contentText) {
        if (TextUtils.isEmpty(commentNickName)) {
            EmoticonBuilderProvider.setEmoticonText(mContext, commentTextView, contentText, mBuilder);
        } else {
            String title = mContext.getResources()
                    .getString(R.string.topic_reply_user, commentNickName);
            String tip = commentNickName;
            int start = title.indexOf(tip);
            mBuilder.clear();
            mBuilder.append(title);
            mBuilder.append(contentText);
            mBuilder.setSpan(mColorSpan, start - 1, start + tip.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            EmoticonBuilderProvider.spanEmoticons(mContext, commentTextView, mBuilder);
            commentTextView.setText(mBuilder);
        }
    }

    /**
     * infoType fixes the source tip for every row of this adapter.
     */
    public CommentAdapter(List<Comment> data,int infoType) {
        super(R.layout.item_my_comment, data);
        this.mInfoType = infoType;
    }
}
