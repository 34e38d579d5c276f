/*
 * Both factories return a new ActionSheetDialog holding contentView; createActionDialog only
 * narrows the context to an Activity and forwards to createActionSheet.
 */
package com.aldelin.mobilelibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Builds bottom sheets around a screen's own operation layouts.
 */
public class ActionSheetHelper {

    public static ActionSheetDialog createActionSheet(Context context, View contentView) {
        return new ActionSheetDialog(context, contentView);
    }

    public static ActionSheetDialog createActionDialog(Activity activity, View contentView) {
        return createActionSheet(activity, contentView);
    }
}
