/*
 * Binds lottery prize records: the prize image, the prize name, the exchange date and time, and a
 * state label with a go button whose visibility follows goodsType, exchangeState and receiveState.
 * The checks run in a fixed order. goodsType 3 hides both views, then a cancelled exchange takes
 * priority over the receive state, and then receiveState decides between unclaimed and received.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.LotteryRecordVo;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.List;

/**
 * 积分--抽奖记录适配器
 */
public class ScoreLotteryRecordAdapter extends SimpleBaseQuickAdapter<LotteryRecordVo> {

    public ScoreLotteryRecordAdapter(List<LotteryRecordVo> data) {
        super(R.layout.item_score_draw_record_list, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, LotteryRecordVo item) {
        //显示抽奖记录
        RemoteImageView recordImage = holder.getView(R.id.record_image);
        // The loading placeholder is used for the default image, for the error image and when the
        // URL is null.
        recordImage.setDefaultImageResource(R.drawable.custom_default_image_loading);
        recordImage.setErrorImageResource(R.drawable.custom_default_image_loading);

        TextView recordName = holder.getView(R.id.record_name);
        TextView recordGo = holder.getView(R.id.record_go);
        TextView recordState = holder.getView(R.id.record_state);
        TextView recordTime = holder.getView(R.id.record_time);
        if (item.androidImgUrl != null) {
            recordImage.setImageUri(item.androidImgUrl);
        } else {
            recordImage.setImageResource(R.drawable.custom_default_image_loading);
        }
        //获取里面对象的名字
        recordName.setText(item.lotteryRecord.goodsName);
        //兑换时间
        recordTime.setText(mContext.getResources().getString(R.string.record_time_format,
                DateFormatUtil.formatDate(item.lotteryRecord.exchangeDate),
                DateFormatUtil.formatTime(item.lotteryRecord.exchangeDate)));


        // The adapter position is stored on the go button on every row, before its visibility is
        // decided, so a click on it can be mapped back to its record.
        recordGo.setTag(R.id.position, holder.getAdapterPosition());
        if (item.lotteryRecord.goodsType == 3) {
            recordState.setVisibility(View.GONE);
            recordGo.setVisibility(View.GONE);
        } else {
            recordState.setVisibility(View.VISIBLE);
            // exchangeState is checked before receiveState, so a cancelled record shows the cancel
            // label even when its receiveState is 0.
            if (item.lotteryRecord.exchangeState == 2) {
                //exchangeState = 2:已取消（不会存在领取状态）
                recordState.setText(R.string.record_state_cancel);
                recordState.setTextColor(mContext.getResources().getColor(R.color.text_color_fourth));
                recordGo.setVisibility(View.GONE);
            } else if (item.lotteryRecord.receiveState == 0) {
                //receiveState=0:未领取
                recordState.setText(R.string.record_state_unclaimed);
                recordState.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                recordGo.setVisibility(View.VISIBLE);

            } else if (item.lotteryRecord.receiveState == 1) {
                //receiveState=1:已领取，  exchangeState=0:已申领,  exchangeState=1:已发放
                if (item.lotteryRecord.exchangeState == 1) {
                    recordState.setText(R.string.record_state_success);
                } else if (item.lotteryRecord.exchangeState == 0) {
                    recordState.setText(R.string.record_state_apply);
                }
                recordState.setTextColor(mContext.getResources().getColor(R.color.text_color_fourth));
                recordGo.setVisibility(View.GONE);
            }
        }

    }
}
