package com.aldelin.linkage.util;

import android.content.Context;

import com.aldelin.linkage.R;

public class ImagePicker {
    public static final int REQUEST_CODE = 4132;
    public static final String SELECTED_RESULT_KEY = "selected_result";

    public static void openImagePicker(Context context, int maxLimitCount) {
        io.github.lijunguan.imgselector.b.a()
                .b(1)
                .a(maxLimitCount)
                .c(3)
                .a(true)
                .d(context.getResources().getColor(R.color.theme_color))
                .a(context);
    }

    public static void openSingleImagePicker(Context context) {
        io.github.lijunguan.imgselector.b.a()
                .b(0)
                .d(context.getResources().getColor(R.color.theme_color))
                .a(context);
    }

}
