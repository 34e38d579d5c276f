package com.aldelin.mobilelibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.aldelin.mobilelibrary.R;

/**
 * Sheet that slides up from the bottom of the screen, full width, holding the view it is given.
 * Rows of that view are reached through findViewById.
 */
public class ActionSheetDialog extends Dialog {

    public ActionSheetDialog(Context context, View contentView) {
        super(context, R.style.ActionSheetDialog);
        setContentView(contentView);
        // Touching outside the sheet cancels it, just as back does.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Bottom gravity with full width and content height lays the sheet across the foot of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
