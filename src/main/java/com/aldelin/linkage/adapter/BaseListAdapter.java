/*
 * Base for list adapters that keeps items in one internal list and answers count and item lookups
 * from it. Every method that changes the list calls notifyDataSetChanged afterwards, so the bound
 * view redraws. The adapter also passes each scroll callback on to every listener added with
 * addOnScrollListener, so it can be set as a list's scroll listener and share those events.
 * Subclasses only supply getView.
 */
package com.aldelin.linkage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements
OnScrollListener, RecyclerListener {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> data = new ArrayList<T>();
	protected ListView listView;
	private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

	public BaseListAdapter(Context context) {
		this.context = context;
		// inflate() relies on a context being passed here, because the inflater is only created
		// when there is one.
		if (this.context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		return (this.data == null) ? 0 : this.data.size();
	}

	@Override
	public T getItem(int arg0) {
		// A position at or past the end gives null instead of throwing. A negative position still
		// reaches List.get and throws.
		if (this.data != null && this.data.size() > arg0) {
			return this.data.get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public abstract View getView(int arg0, View arg1, ViewGroup arg2);

	/**
	 * set new data to adapter
	 */
	public void setData(List<T> newData) {
		// The items of newData are copied into the adapter's own list, so later changes to the
		// caller's list are not seen here. Passing null just empties the adapter.
		this.data.clear();
		if (newData != null) {
			this.data.addAll(newData);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 返回数据
	 */
	public List<T> getData() {
		// Returns the live internal list, so changing it directly skips notifyDataSetChanged.
		return this.data;
	}

	/**
	 * replace old data with the array's items
	 */
	public void setArray(T[] newData) {
		List<T> tmp = new ArrayList<T>(newData.length);
		for (T o : newData) {
			tmp.add(o);
		}
		setData(tmp);
	}

	public void addAll(Collection<T> newData) {
		this.data.addAll(newData);
		this.notifyDataSetChanged();
	}

	public void insert(int index, T newItem) {
		this.data.add(index, newItem);
		this.notifyDataSetChanged();
	}

	public void add(T newItem) {
		this.data.add(newItem);
		this.notifyDataSetChanged();
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Unlike getItem, this throws for a position that is out of range.
	 */
	public Object getItemAt(int position) {
		return this.data.get(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		for (OnScrollListener l : scrollListeners) {
			l.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		for (OnScrollListener l : scrollListeners) {
			l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	@Override
	public void onMovedToScrapHeap(View view) {

	}

	public void clear() {
		this.data.clear();
		this.notifyDataSetChanged();
	}

	public Context getContext() {
		return this.context;
	}

	public View inflate(int layout) {
		return inflater.inflate(layout, null);
	}
}
