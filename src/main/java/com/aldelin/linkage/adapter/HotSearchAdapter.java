/*
 * Shows at most six hot-search keywords, each in the bt_item TextView of a layout chosen by the
 * caller. Click handling comes from outside: the listener returned by the registered
 * OnHotItemClickListener is set on every row's text. Each text also carries its position under the
 * R.id.position tag, so one handler can tell the rows apart. setOnHotItemClickListener must be
 * called before any row is drawn, because getView calls the listener with no null check.
 */
package com.aldelin.linkage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Hotsearch;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {

    public void setItems(List<Hotsearch> keywords) {
        this.keywords = keywords;
    }

    Context context;
    List<Hotsearch> keywords;
    private int layoutId;
    private OnHotItemClickListener listener;

    public HotSearchAdapter(Context context, List<Hotsearch> keywords, int layoutId) {
        this.context = context;
        this.keywords = keywords;
        this.layoutId = layoutId;

    }


    @Override
    public int getCount() {
        // Caps the row count at six: 10 keywords give 6 rows, and 4 keywords give 4.
        return keywords.size() <= 6 ? keywords.size() : 6;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotSearchViewHolder holder;
        if (convertView == null) {
            holder = new HotSearchViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutId,
                    null);
            holder.text = (TextView) convertView.findViewById(R.id.bt_item);
            convertView.setTag(holder);
        } else {
            holder = (HotSearchViewHolder) convertView.getTag();
        }
        if (!StringUtils.isEmpty(keywords.get(position).keyword)) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(keywords.get(position).keyword);
        }
        holder.text.setTag(R.id.position, position);
        holder.text.setOnClickListener(listener.onHotItemClickListener());
        return convertView;
    }

    public final class HotSearchViewHolder {
        public TextView text;
    }

    public void setOnHotItemClickListener(OnHotItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnHotItemClickListener {
        /**
         * This is called once per getView, so it may return one shared listener or a new one for
         * each row.
         */
        View.OnClickListener onHotItemClickListener();
    }
}
