/*
 * Base list adapter over an ArrayList whose rows subclasses draw in getView. A null list is
 * tolerated: it reports zero rows and null items. setItems and setItemsFromArray replace the data
 * set and trigger a redraw, and the ListView reference is only stored for subclasses to use.
 */
package com.aldelin.linkage.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ObjectListAdapter<T> extends BaseAdapter {

  protected ArrayList<T> items;
  protected Activity activity;
  protected ListView listView;

  public ObjectListAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  public abstract View getView(int position, View convertView, ViewGroup parent);

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return items == null ? null : items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void setItems(ArrayList<T> items) {
    // The caller's list is kept by reference, so later edits to it appear only after another
    // notifyDataSetChanged.
    this.items = items;
    notifyDataSetChanged();
  }
  public ArrayList<T> getItems() {
    return items;
  }

  /**
   * extract the given array into a list object and set the list object as data set
   * of current adapter.
   * @param objects array of t.
   */
  public void setItemsFromArray(T[] objects) {
    // Presized to the array length; an empty array gives an empty list and zero rows.
    ArrayList<T> objectsList = new ArrayList<T>(objects.length);
    for (T object: objects) {
      objectsList.add(object);
    }
    setItems(objectsList);
  }

  public ListView getListView() {
    return listView;
  }

  public void setListView(ListView listView) {
    this.listView = listView;
  }
}
