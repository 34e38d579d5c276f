package com.aldelin.mobilelibrary.widget;

import android.content.Context;
import android.view.View;

/**
 * Bottom sheet of operations on one list row.
 */
public class OperationDialog extends ActionSheetDialog {

    /**
     * Adds nothing to ActionSheetDialog; the type only names this use.
     */
    public OperationDialog(Context context, View contentView) {
        super(context, contentView);
    }
}
