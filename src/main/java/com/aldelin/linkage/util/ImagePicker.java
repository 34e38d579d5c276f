/*
 * Opens the ImageSelector library's picker tinted with the app's theme_color. It runs either in
 * multi-select mode with a three-column grid, a camera entry and a limit set by the caller, or in
 * single-select mode.
 */
package com.aldelin.linkage.util;

import android.content.Context;

import com.aldelin.linkage.R;

public class ImagePicker {
    public static final int REQUEST_CODE = 4132;
    public static final String SELECTED_RESULT_KEY = "selected_result";

    public static void openImagePicker(Context context, int maxLimitCount) {
        io.github.lijunguan.imgselector.ImageSelector.getInstance()
                .setSelectModel(1)
                .setMaxCount(maxLimitCount)
                .setGridColumns(3)
                .setShowCamera(true)
                .setToolbarColor(context.getResources().getColor(R.color.theme_color))
                .startSelect(context);
    }

    public static void openSingleImagePicker(Context context) {
        io.github.lijunguan.imgselector.ImageSelector.getInstance()
                .setSelectModel(0)
                .setToolbarColor(context.getResources().getColor(R.color.theme_color))
                .startSelect(context);
    }

}
