/*
 * Generic list adapter that builds each row through ViewHolder.obtain and passes the holder and
 * its item to the subclass's bindView. It returns the holder's convert view as the row, and row
 * ids are simply positions.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class  LayoutBindingAdapter<T> extends BaseAdapter {


    private Context context;
    private int layoutId;
    protected List<T> items;

    public LayoutBindingAdapter(Context context, int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.context = context;
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        T item = items.get(i);
        // The holder is obtained from the recycled view and the layout id, so bindView must set
        // every field for this item because the view may carry another position's data.
        ViewHolder h = ViewHolder.obtain(context, i, view, viewGroup, layoutId);
        bindView(h, item);
        return h.getConvertView();
    }

    public abstract void bindView(ViewHolder holder, T item);


}
