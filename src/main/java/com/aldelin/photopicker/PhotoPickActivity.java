/*
 * A base activity that opens PhotoGridActivity and turns its result into a list of PhotoItem
 * passed to onPhotoPicked, which subclasses override. pickPhoto asks for up to count photos in
 * select mode. pickPhotoAndCut asks for one cropped photo, whose returned path is wrapped in a
 * single-item list. Results other than RESULT_OK, and unknown request codes, are dropped.
 */
package com.aldelin.photopicker;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.slideback.SwipeBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends SwipeBackActivity {
    /**
     * 选择照片
     */
    public static final int SELECT_REQUEST_CODE = 10001;
    /**
     * 选择照片并裁切
     */
    public static final int SELECT_CUT_REQUEST_CODE = 10002;

    /**
     * The count extra caps how many photos PhotoGridActivity lets the user check.
     */
    protected void pickPhoto(int count) {
        final Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("type", PhotoGridActivity.TYPE_SELECT);
        intent.putExtra("count", count);
        this.startActivityForResult(intent, SELECT_REQUEST_CODE);
    }

    /**
     * No count is sent, so the picker allows a single photo before cropping.
     */
    protected void pickPhotoAndCut() {
        final Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("type", PhotoGridActivity.TYPE_CUT);
        this.startActivityForResult(intent, SELECT_CUT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning here also keeps data from being read on cancelled results.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case SELECT_REQUEST_CODE:
                // The list arrives as a Serializable ArrayList and is cast without a check.
                final Serializable serializable = data.getSerializableExtra(PhotoGridActivity.RESULT_LIST);
                if (serializable != null) {
                    onPhotoPicked((ArrayList<PhotoItem>) serializable);
                }
                break;
            case SELECT_CUT_REQUEST_CODE:
                final String path = data.getStringExtra(PhotoGridActivity.RESULT_PHOTO);
                // A missing path skips the callback entirely.
                if (path != null) {
                    final PhotoItem item = new PhotoItem();
                    item.path = path;
                    final List<PhotoItem> list = new ArrayList<PhotoItem>(1);
                    list.add(item);
                    onPhotoPicked(list);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取照片回调。
     */
    protected void onPhotoPicked(List<PhotoItem> list) {

    }
}
