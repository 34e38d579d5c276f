/*
 * Forwards to ToastUtil.showToast, with one overload for a text and one for a string resource.
 */
package com.aldelin.linkage.util;

import android.content.Context;

/**
 * 同 {@link ToastUtil}
 */
public final class ToastUtils {

    public static void show(Context context, String msg) {
        ToastUtil.showToast(context, msg);
    }

    public static void show(Context context, int msgRes) {
        ToastUtil.showToast(context, msgRes);
    }
}
