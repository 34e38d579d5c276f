package com.aldelin.linkage.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base adapter over an ArrayList that may be null (read as empty); subclasses supply getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> mList;
    protected Activity mContext;

    public ArrayListAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list gives a null item. A position past the end still throws from ArrayList.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move.
        return position;
    }

    /**
     * Keeps the list by reference and refreshes the views.
     */
    public void setList(ArrayList<T> list) {
        // Because the list is kept by reference, later changes made outside show only after
        // another notifyDataSetChanged.
        this.mList = list;
        notifyDataSetChanged();
    }
}
