/*
 * Base for list fragments that search by keyword. Subclasses supply onSearch and changeControls.
 * It replaces the inherited waiting indicator with a cancelable LoadingDialog.
 */
package com.aldelin.linkage.ui.fragment;

import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

public abstract class SearchFragment<data> extends BaseListFragment<data> {

    public abstract void onSearch(String keySearch);

    public abstract void changeControls();

    @Override
    protected void showWaiting()
    {
        // Created lazily and bound to mContext. hideWaiting clears it, so the next call builds a
        // fresh dialog.
        if (waitingDialog == null)
        {
            waitingDialog = (LoadingDialog) LoadingDialog.bindActivity(mContext);
        }
        // The back key can cancel the dialog, but a touch outside it cannot.
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        if (!waitingDialog.isShowing())
        {
            waitingDialog.show();
        }
    }

    @Override
    protected void hideWaiting()
    {
        // Dismisses only a showing dialog, and drops the reference only then.
        if (waitingDialog != null && waitingDialog.isShowing())
        {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}
