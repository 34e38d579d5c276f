/*
 * Binds invitation records: the nickname, the mobile number and the creation date as yyyy-MM-dd.
 */
package com.aldelin.linkage.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.UserBasicInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends SimpleBaseQuickAdapter<UserBasicInfo> {

    public RecordAdapter(List<UserBasicInfo> data) {
        super(R.layout.item_invitation_record_list, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, UserBasicInfo item) {
        TextView tvNickname = holder.getView(R.id.tv_nickname);
        TextView tvPhone = holder.getView(R.id.tv_phone);
        TextView tvTime = holder.getView(R.id.tv_time);

        // Empty fields clear the view, so a recycled row does not show the previous row's text.
        if (!TextUtils.isEmpty(item.nickName)) {
            tvNickname.setText(item.nickName);
        } else {
            tvNickname.setText("");
        }
        if (!TextUtils.isEmpty(item.mobile)) {
            tvPhone.setText(item.mobile);
        } else {
            tvPhone.setText("");
        }
        // createDate is read as epoch milliseconds and formatted in the device's default time
        // zone; for example, 86400000 becomes 1970-01-02 under UTC.
        if (!TextUtils.isEmpty(String.valueOf(item.createDate))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//把传入的long型数据做个转换用来显示
            tvTime.setText(sdf.format(new Date(item.createDate)));
        }
    }
}
