/*
 * Binds each Comment row. convert picks the time and text by comment type and labels the commenter
 * when the nick name matches the publisher's. It tags the avatar with the Comment, so one shared
 * click listener can open that user's home page. Reply text is built in a SpannableStringBuilder
 * that the host hands in and that is reused for every row, with the replied user's name coloured
 * by one lazily created span.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.util.EmoticonBuilderProvider;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.widget.RemoteCircleImageView;

import java.util.List;

/**
 * Binds a clue or topic comment row: the commenter's avatar and name (marked when he published
 * the item), the time, and the comment or the reply with the replied user's name.
 */
public class CommentListAdapter extends SimpleBaseQuickAdapter<Comment> {

    /**
     * Shared with the host, which builds its own text in it too; each setText finishes before the
     * next use clears it.
     */
    private SpannableStringBuilder mBuilder;
    /**
     * Created on the first reply and reused; after the builder is cleared, the same span object is
     * attached again for each reply.
     */
    private ForegroundColorSpan mColorSpan;
    /** Nick name of the item's publisher. */
    private String mPublisherNickName;
    /** 0 for a clue, 5 for a topic. */
    private int mInfoType;

    /**
     * The builder must be non-null whenever any row is a reply, since setContent clears and fills
     * it; plain comments also pass it to EmoticonBuilderProvider.
     */
    public CommentListAdapter(List<Comment> data, SpannableStringBuilder builder, String publisherNickName, int infoType) {
        super(R.layout.item_new_comment, data);
        mBuilder = builder;
        mPublisherNickName = publisherNickName;
        mInfoType = infoType;
    }

    @Override
    protected void convert(BaseViewHolder holder, Comment item) {
        ImageView vIcon = holder.getView(R.id.v_icon);
        TextView commentItemName = holder.getView(R.id.comment_item_name);
        TextView commentItemTime = holder.getView(R.id.comment_item_time);
        TextView commentItemReply = holder.getView(R.id.comment_item_reply);
        RemoteCircleImageView commentItemIcon = holder.getView(R.id.comment_item_icon);

        // commentType 0 is a plain comment dated by commentDate; any other value is treated as a
        // reply, dated by replyDate and prefixed with replyNickName.
        if (item.commentType == 0) {
            commentItemTime.setText(DateFormatUtil.formatDateTimeSeconds(item.commentDate));
            setContent(commentItemReply, null, item.contentText);
        } else {
            commentItemTime.setText(DateFormatUtil.formatDateTimeSeconds(item.replyDate));
            setContent(commentItemReply, item.replyNickName, item.contentText);
        }
        // Exact, case-sensitive match on nick names; a null commentNickName skips the check and
        // the row shows no name text.
        if (item.commentNickName != null && item.commentNickName.equals(mPublisherNickName)) {
            commentItemName.setText(item.commentNickName + mContext.getString(R.string.comment_publisher));
        } else {
            commentItemName.setText(item.commentNickName);
        }
        // Only null falls back to the default head; an empty URL string still goes to setImageUri.
        if (item.commentHeaderUrl != null) {
            commentItemIcon.setImageUri(item.commentHeaderUrl);
        } else {
            commentItemIcon.setImageResource(R.drawable.icon_default_user_head);
        }
        // The v_icon view is hidden on every row.
        vIcon.setVisibility(View.GONE);
        commentItemIcon.setOnClickListener(userClick);
        // The tag is the Comment itself and userClick reads it back, so a recycled row that is
        // bound again also opens the new commenter's page.
        commentItemIcon.setTag(item);
    }

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view with no Comment tag is ignored; the cast needs the adapter to have been built
            // with an Activity context.
            Comment item = (Comment) v.getTag();
            if (item != null) {
                UserHomePageActivity.start((Activity) mContext, item.commentUserId);
            }
        }
    };

    /**
     * A reply starts with "reply to name", the name coloured; a comment is the text alone.
     */
    private void setContent(TextView textView, String replyUserName, String msg) {
        // A null or empty reply name takes the plain path, with no prefix and no colour.
        if (TextUtils.isEmpty(replyUserName)) {
            EmoticonBuilderProvider.build(mContext, textView, msg, mBuilder);
            return;
        }
        if (mColorSpan == null) {
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.theme_color));
        }
        // For a prefix formatted as "reply to Tom:" the name starts at index 9, so the span covers
        // 9 to 12; indexOf takes the first place the name occurs in the prefix.
        String sourceString = mContext.getResources().getString(R.string.topic_reply_user, replyUserName);
        int replyUserStart = sourceString.indexOf(replyUserName);
        // Clearing first drops the previous row's text and spans, since the builder is shared
        // across rows and with the host.
        mBuilder.clear();
        mBuilder.append(sourceString);
        mBuilder.append(msg);
        mBuilder.setSpan(mColorSpan, replyUserStart, replyUserStart + replyUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The view is then given the builder as it stands after the emoticon pass.
        EmoticonBuilderProvider.build(mContext, textView, mBuilder);
        textView.setText(mBuilder);
    }
}
