/*
 * Binds one GoldRecord per row of item_gold_record. operationType picks the icon and the
 * description, payments is shown with its sign, and createDate fills both a date field and a time
 * field through DateFormatUtil.
 */
package com.aldelin.linkage.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.GoldRecord;
import com.aldelin.linkage.util.DateFormatUtil;

import java.util.List;

public class ScoreMallAdapter extends SimpleBaseQuickAdapter<GoldRecord> {

    /**
     * The layout is fixed here, so callers pass only the list. The base adapter then calls convert
     * for each bound row.
     */
    public ScoreMallAdapter(List<GoldRecord> data) {
        super(R.layout.item_gold_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoldRecord item) {
        ImageView ivIcon = helper.getView(R.id.gold_record_icon);
        TextView description = helper.getView(R.id.gold_record_desc);
        TextView payments = helper.getView(R.id.gold_record_payments);
        TextView date = helper.getView(R.id.gold_record_date);
        TextView time = helper.getView(R.id.gold_record_time);

        // Only types 0, 1 and 2 set the icon and description. For any other value the row keeps
        // whatever a reused view last showed.
        switch (item.operationType) {
            case 0:
                ivIcon.setImageResource(R.drawable.icon_gold_exchange); // 兑换
                description.setText(item.orgName);
                break;
            case 1:
                ivIcon.setImageResource(R.drawable.icon_gold_consume);  // 消耗
                description.setText(R.string.gold_operation_consume);
                break;
            case 2:
                ivIcon.setImageResource(R.drawable.icon_gold_return);   // 返回
                description.setText(R.string.gold_operation_return);
                break;
            default:
                break;
        }

        // Positive amounts get an explicit plus, so 20 shows "+20". Zero shows "0", and a negative
        // already carries its minus, so -5 shows "-5".
        if (item.payments > 0) {
            payments.setText("+");
            payments.append(String.valueOf(item.payments));
        } else {
            payments.setText(String.valueOf(item.payments));
        }

        date.setText(DateFormatUtil.formatDate(item.createDate));
        time.setText(DateFormatUtil.formatTime(item.createDate));
    }
}
