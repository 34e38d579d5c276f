/*
 * Helper for adapter rows. obtain either inflates a new row layout and stores the holder in the
 * row's tag, or reuses the holder already tagged on a recycled convertView and updates its
 * position. getView caches child lookups by ID in a SparseArray, so findViewById runs once per
 * found ID per row. The setters cast the cached view to the expected widget type and return the
 * holder so calls can be chained.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public int position;
    private SparseArray<View> views;
    private View convertView;
    
    public ViewHolder(){};

    public ViewHolder(Context context, int position, ViewGroup parent, int layoutId) {
        this.position = position;
        views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder in the row's tag is what lets obtain recover it when the row is
        // recycled.
        convertView.setTag(this);
    }

    public static ViewHolder obtain(Context context, int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, position, parent, layoutId);
        } else {
            // A recycled convertView must have come from this class, since its tag is cast to
            // ViewHolder.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = getConvertView().findViewById(viewId);
            // A missing ID stores null, which get cannot tell apart from absent, so that ID is
            // searched again on each call.
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
    
    public void setViewTag(int viewId, String tag) {
    	View view = getView(viewId);
    	view.setTag(tag);
    }
    
    public ViewHolder setText2(int viewId, String value) {
        TextView textView = (TextView) getView(viewId);
        textView.setText(value);
        return this;
    }
    
    public ViewHolder setButtonText(int viewId, String value) {
        Button btn = (Button) getView(viewId);
        btn.setText(value);
        return this;
    }
    
    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
    	// Tags the image with the row position as a string, for example "5" for position 5.
    	return setImageBitmapWithTag(viewId, bitmap, ""+this.position);
    }
    
    public ViewHolder setImageBitmapWithTag(int viewId, Bitmap bitmap, String tag){
        ImageView imageView = (ImageView) getView(viewId);
        imageView.setImageBitmap(bitmap);
        imageView.setTag(tag);
        return this;
    }
}
