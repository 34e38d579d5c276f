/*
 * Shows sign-in history rows with the item_sign_history layout, each giving the sign time and the
 * address.
 */
package com.aldelin.linkage.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.HistorySignEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 签到记录Adapter
 */
public class UserSignListAdapter extends SimpleBaseQuickAdapter<HistorySignEntity> {


    public UserSignListAdapter(List<HistorySignEntity> data) {
        super(R.layout.item_sign_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HistorySignEntity item) {
        TextView signTime = helper.getView(R.id.signTime);
        TextView signAddr = helper.getView(R.id.signAddr);
        // createDate holds epoch milliseconds as text, and Long.valueOf throws
        // NumberFormatException if that text is not numeric.
        Date date = new Date(Long.valueOf(item.createDate));
        // Formats in the device's default time zone; in UTC, for example, 0 becomes 1970-01-01
        // 00:00:00.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        signTime.setText(sf.format(date));
        signAddr.setText(item.address);
    }
}
