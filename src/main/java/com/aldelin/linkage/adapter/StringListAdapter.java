/*
 * Shows a list of strings, each in the bt_item TextView of a layout chosen by the caller. Rows are
 * reused through a holder stored as the view's tag. Every row's text gets the click listener
 * returned by the registered OnPriceItemClickListener and carries its position under
 * R.id.position. setOnPriceItemClickListener must therefore be called before the list is drawn.
 */
package com.aldelin.linkage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

    public void setItems(List<String> items) {
        // Only the list reference is swapped, and calling notifyDataSetChanged is left to the
        // caller.
        this.items = items;
    }

    Context context;
    List<String> items;
    private int layoutId;
    private OnPriceItemClickListener listener;

    public StringListAdapter(Context context, List<String> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;

    }


    @Override
    public int getCount() {
        // No cap is applied, so every string in the list gets a row.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId,
                    null);
            holder = new StringViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.bt_item);
            convertView.setTag(holder);
        } else {
            holder = (StringViewHolder) convertView.getTag();
        }
        if (!StringUtils.isEmpty(items.get(position).toString())) {
            holder.text.setText(items.get(position).toString());
        }
        holder.text.setTag(R.id.position, position);
        // The listener is fetched again on every getView call, including for recycled rows.
        holder.text.setOnClickListener(listener.onPricureItemClickListener());
        return convertView;
    }

    public final class StringViewHolder {
        public TextView text;
    }

    public void setOnPriceItemClickListener(OnPriceItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnPriceItemClickListener {
        View.OnClickListener onPricureItemClickListener();
    }

}
