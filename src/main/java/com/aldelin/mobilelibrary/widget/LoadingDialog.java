package com.aldelin.mobilelibrary.widget;

import android.app.Dialog;
import android.content.Context;

import com.aldelin.mobilelibrary.R;

/**
 * Small waiting dialog: a spinner with a short text over the screen.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        // Style and layout are fixed here, so every instance looks the same and callers only show
        // or dismiss it.
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.mobile_loading_dialog);
    }

    /**
     * A new waiting dialog for the given screen, which must be an Activity.
     */
    public static Dialog bindActivity(Context context) {
        // A new dialog on every call; nothing is cached, so the caller must keep this instance to
        // dismiss it.
        return new LoadingDialog(context);
    }
}
