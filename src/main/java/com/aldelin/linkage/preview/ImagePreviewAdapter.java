package com.aldelin.linkage.preview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldelin.linkage.util.ImageLoader;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;
import com.aldelin.ninegrid.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-image grid adapter of the app: thumbnails load through ImageLoader, and a tap opens the
 * full-screen preview of all the images at the tapped one.
 */
public class ImagePreviewAdapter extends NineGridViewAdapter {

    public ImagePreviewAdapter(Context context, List<NineGridImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onDisplayImage(Context context, ImageView imageView, String url) {
        ImageLoader.load4(context, url, imageView);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index,
            List<NineGridImageInfo> imageInfo) {
        show(context, nineGridView, index, imageInfo);
    }

    /**
     * Opens the full-screen preview of imageInfo at index. parent is the view the images were shown
     * in; the preview does not need it. An empty list opens nothing.
     */
    public static void show(Context context, ViewGroup parent, int index,
            List<NineGridImageInfo> imageInfo) {
        // A null or empty list returns before anything is launched, so the preview never opens
        // with no images.
        if (imageInfo == null || imageInfo.isEmpty()) {
            return;
        }
        // The preview gets its own copy of the list, and the index is passed exactly as the grid
        // reported it.
        ImagePreviewActivity.start(context, new ArrayList<>(imageInfo), index);
    }
}
