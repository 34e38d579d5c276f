/*
 * Binds feedback history entries: the creation time as yyyy-MM-dd HH:mm, the advice text, and an
 * answered button that is shown when the feedback has a reply.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.HisFeedBack;
import com.aldelin.linkage.api.entity.HisFeedBackVo;
import com.aldelin.mobilelibrary.util.DateUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.List;

public class RankAdapter extends SimpleBaseQuickAdapter<HisFeedBackVo> {


    public RankAdapter(List<HisFeedBackVo> data) {
        super(R.layout.activity_list_his_feed_back_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HisFeedBackVo hisFeedBackVo) {
        TextView feedBackContent = holder.getView(R.id.feedback_content);
        TextView feedbackTime = holder.getView(R.id.time);
        Button isAnswer = holder.getView(R.id.is_answer);

        HisFeedBack userFeedBack = hisFeedBackVo.userFeedBack;
        // A null userFeedBack leaves every view in the row untouched.
        if (userFeedBack != null) {
            feedbackTime.setText(DateUtils.formatTimestamp(userFeedBack.createDate, "yyyy-MM-dd HH:mm"));
            feedBackContent.setText(userFeedBack.advice);
            String aBoolean = userFeedBack.isReply;
            // "1" shows the button and "0" hides it; an empty value or any other value leaves its
            // visibility as it was.
            if (!StringUtils.isEmpty(aBoolean) && aBoolean.equals("1")) {
                isAnswer.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(aBoolean) && aBoolean.equals("0")) {
                isAnswer.setVisibility(View.GONE);
            }

        }
    }
}
