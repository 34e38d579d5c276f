/*
 * Binds news comment rows with author name, avatar, certification mark, time and comment text, and
 * colours the replied-to user's name when the row is a reply. Comments (commentType 0) pass an
 * empty name so setContent only builds emoticons, while replies pass replyNickName and take their
 * time from replyDate. Text for every row is built in one shared SpannableStringBuilder. Tapping
 * an avatar opens that author's home page through a single listener that reads the row's item from
 * the view tag.
 */
package com.aldelin.linkage.adapter;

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
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.ui.activity.NewsCommentsListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.List;

public class NewsCommentListAdapter extends SimpleBaseQuickAdapter<NewsMyComments> {

    private SpannableStringBuilder mBuilder = new SpannableStringBuilder();//追加文字
    private ForegroundColorSpan mColorSpan;//颜色

    public NewsCommentListAdapter(List<NewsMyComments> data) {
        super(R.layout.item_new_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsMyComments item) {
        ImageView vIcon = holder.getView(R.id.v_icon);
        TextView commentItemName = holder.getView(R.id.comment_item_name);
        TextView commentItemTime = holder.getView(R.id.comment_item_time);
        TextView commentItemReply = holder.getView(R.id.comment_item_reply);
        RemoteCircleImageView commentItemIcon = holder.getView(R.id.comment_item_icon);
        View viewSpace = holder.getView(R.id.view_space);

        // The layout may not contain view_space, hence the null check; when it is present it is
        // always shown.
        if (viewSpace != null) {
            viewSpace.setVisibility(View.VISIBLE);
        }

        if (item.commentType == 0) {
            commentItemTime.setText(DateFormatUtil.formatDateTimeSeconds(Long.valueOf(item.commentDate)));
            setContent(commentItemReply, "", item.contentText);//赋值
        } else {
            commentItemTime.setText(DateFormatUtil.formatDateTimeSeconds(Long.valueOf(item.replyDate)));
            setContent(commentItemReply, item.replyNickName, item.contentText);//赋值
        }

        // The normalized name is written back into the item, so later binds of the same item show
        // the same value; a null name leaves the TextView empty.
        String uname = item.commentNickName;
        if (uname != null) {
            uname = StringUtils.normalize(uname);
            item.commentNickName = uname;
        }
        commentItemName.setText(uname);

        // A null URL falls back to the default head drawable, so the icon is always given an image
        // on each bind.
        if (item.commentHeaderUrl != null) {
            commentItemIcon.setImageUri(item.commentHeaderUrl);
        } else {
            commentItemIcon.setImageResource(R.drawable.icon_default_user_head);
        }
        // certifiedType is boxed, so it is checked for null before comparing; only values above
        // zero show the mark.
        if (item.certifiedType != null && item.certifiedType > 0) {
            vIcon.setVisibility(View.VISIBLE);
        } else {
            vIcon.setVisibility(View.GONE);
        }
        //对头像绑定点击事件 并实现跳转到个人主页的逻辑
        commentItemIcon.setOnClickListener(userClick);
        commentItemIcon.setTag(item);
    }

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsMyComments item = (NewsMyComments) v.getTag();
            if (item != null) {
                // The cast requires the adapter's context to be a NewsCommentsListActivity; any
                // other context throws ClassCastException on tap.
                UserHomePageActivity.start((NewsCommentsListActivity) mContext, item.commentUserId);
            }
        }
    };

    /**
     * 处理回复内容
     *
     * @param textView      TextView控件
     * @param replyUserName 回复人名字
     * @param msg           回复内容
     */
    public void setContent(TextView textView, String replyUserName, String msg) {

        if (TextUtils.isEmpty(replyUserName)) {
            //构建含表情文字
            EmoticonBuilderProvider.build(mContext, textView, msg, mBuilder);
            return;
        }


        // The colour span is only needed on the reply path, so it is created lazily here and then
        // reused.
        if (mColorSpan == null) {
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.theme_color));
        }

        String sourceString = mContext.getResources().getString(R.string.topic_reply_user, replyUserName);
        int replyUserStart = sourceString.indexOf(replyUserName);
        mBuilder.clear();
        mBuilder.append(sourceString);
        mBuilder.append(msg);

        // The range begins one character before the name and ends after it; for example, a name of
        // length 4 found at index 5 is coloured from 4 to 9.
        mBuilder.setSpan(mColorSpan, replyUserStart - 1, replyUserStart + replyUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        EmoticonBuilderProvider.build(mContext, textView, mBuilder);
        textView.setText(mBuilder);
    }
}
