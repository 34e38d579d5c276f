package com.aldelin.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Supplies a NineGridView with its images: how each cell is created and loaded, and what a tap on
 * a cell does.
 */
public abstract class NineGridViewAdapter {

    protected Context context;
    private List<NineGridImageInfo> imageInfo;

    /**
     * Keeps the caller's list itself. The grid reads it on each setAdapter and each tap, so later
     * changes to the list show up there.
     */
    public NineGridViewAdapter(Context context, List<NineGridImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    /**
     * Every image, including those past the nine the grid shows.
     */
    public List<NineGridImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * Nothing redraws on this call; the grid picks up the list on its next setAdapter.
     */
    public void setImageInfo(List<NineGridImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * Creates the view of one cell; the grid sizes and positions it.
     */
    protected ImageView generateImageView(Context context) {
        NineGridViewWrapper imageView = new NineGridViewWrapper(context);
        // CENTER_CROP fills the square cell the grid measures, cutting off whatever falls outside
        // it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Loads the thumbnail at url into a cell.
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, String url);

    /**
     * Called when the cell at index is tapped; imageInfo is the adapter's whole list.
     */
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index,
            List<NineGridImageInfo> imageInfo) {
    }
}
