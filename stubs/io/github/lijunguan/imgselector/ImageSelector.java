/* Stand-in for the image selector io.github.lijunguan.imgselector (not served by any registry): a small
   working replacement with only the members this app calls. */
package io.github.lijunguan.imgselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builder that opens {@link ImageSelectorActivity}. The result (request code 4132) carries the
 * chosen paths as a string array list under "selected_result".
 */
public class ImageSelector {

    private static final int REQUEST_CODE = 4132;

    private boolean mMultiple = true;
    private int mMaxCount = 9;
    private int mSpanCount = 3;
    private boolean mShowCamera;
    private int mToolbarColor = 0xFF333333;

    /**
     * A new builder.
     */
    public static ImageSelector getInstance() {
        return new ImageSelector();
    }

    /**
     * Selection mode: 1 picks several images, 0 picks one.
     */
    public ImageSelector setSelectModel(int mode) {
        mMultiple = mode == 1;
        return this;
    }

    /**
     * The most images that can be picked.
     */
    public ImageSelector setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    /**
     * Images per grid row.
     */
    public ImageSelector setGridColumns(int spanCount) {
        mSpanCount = spanCount;
        return this;
    }

    /**
     * Whether the grid starts with a cell that takes a photo.
     */
    public ImageSelector setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
        return this;
    }

    /**
     * Colour of the title bar.
     */
    public ImageSelector setToolbarColor(int toolbarColor) {
        mToolbarColor = toolbarColor;
        return this;
    }

    /**
     * Opens the picker for a result in the given activity.
     */
    public void startSelect(Context context) {
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_MULTIPLE, mMultiple);
        intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, mMaxCount);
        intent.putExtra(ImageSelectorActivity.EXTRA_SPAN_COUNT, mSpanCount);
        intent.putExtra(ImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(ImageSelectorActivity.EXTRA_TOOLBAR_COLOR, mToolbarColor);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }
}
