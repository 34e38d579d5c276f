/*
 * Binds each common phone entry to a single text view that shows its company name.
 */
package com.aldelin.linkage.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.CommonPhone;

import java.util.List;

public class PhonesSearchAdapter extends SimpleBaseQuickAdapter<CommonPhone> {

    public PhonesSearchAdapter(List<CommonPhone> data) {
        super(R.layout.item_phone, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommonPhone item) {
        TextView textView = holder.getView(R.id.phone);
        // Only companyName is shown; no other field of the entry is bound.
        textView.setText(item.companyName);
    }
}
