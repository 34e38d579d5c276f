package com.aldelin.mobile.library.framework.widget.dialog;

import android.app.ProgressDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A wait dialog shown while a task runs; not cancelable.
 */
public class WaitDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("请稍后···");
		// Set on the fragment, which applies it to the dialog: back and outside touches don't
		// dismiss it.
		setCancelable(false);
		return dialog;
	}
}
