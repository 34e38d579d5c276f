/*
 * Shows a progress dialog built from the upload progress layout, with a progress bar, a main
 * message and a smaller tip line. Messages set before the dialog exists are stored and applied
 * when prepareView builds the views; later calls update the views directly. Cancelling the dialog
 * is passed to the subclass's onCancel.
 */
package com.aldelin.mobile.library.framework.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.widget.dialog.core.BaseDialogFragment;
import com.aldelin.mobile.library.util.GlobalVariable;
import com.aldelin.mobile.library.view.dialog.BaseDialog;
import com.aldelin.mobile.library.view.dialog.BaseDialogWindow;

public abstract class ProgressDialogFragment extends BaseDialogFragment {

	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private TextView mProgressTip;
	private String message;
	private String subMessage;
	
	private BaseDialogWindow mDialog;
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = new BaseDialog.Builder(getActivity()).setTitle(R.string.uploading_title)
				.setDialogContentView(prepareView()).setDialogHeight(GlobalVariable.SCREEN_HEIGHT / 3).create();
		// The listener is set on the dialog itself and passes cancellation on to the abstract
		// onCancel that subclasses implement.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                ProgressDialogFragment.this.onCancel(dialog);                
            }
        });
		
		return mDialog;
	}

	private View prepareView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.upload_progress_bar, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
		mProgressText = (TextView) view.findViewById(R.id.download_progress_text);
		mProgressTip = (TextView) view.findViewById(R.id.download_progress_tip);
		if (!TextUtils.isEmpty(message)) {
			mProgressText.setText(message);
		}
		if (!TextUtils.isEmpty(subMessage)) {
			mProgressTip.setText(subMessage);
		}

		return view;
	}

	/**
	 * The progress bar exists only after onCreateDialog has run prepareView, so this must not be
	 * called before the dialog is created.
	 */
	public void setProgress(int newProgress) {
		mProgressBar.setProgress(newProgress);
	}

	public void setMessage(String msg) {
		message = msg;
		if (mProgressText != null) mProgressText.setText(message);
	}

	public void setSubMessage(String subMsg) {
		subMessage = subMsg;
		if (mProgressTip != null) mProgressTip.setText(subMessage);
	}

    @Override
    public abstract void onCancel(DialogInterface dialog);
	
}
