/*
 * Shows a modal, non-cancelable progress dialog while the inherited FileDownloader fetches a file,
 * driven by its callbacks. onPreDownload closes any dialog still showing, builds a new one and
 * resets the progress. onDownloadProcessUpdated writes a percentage and a transferred/total text.
 * onDownloadCompletely closes the dialog and then either shows a failure tip or hands the saved
 * path to the subclass. The dialog and its views are created only in onPreDownload, so the other
 * callbacks rely on it running first.
 */
package com.aldelin.mobile.library.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.FileDownloader;
import com.aldelin.mobile.library.view.dialog.BaseDialog;
import com.aldelin.mobile.library.view.dialog.BaseDialogWindow;

public abstract class AttachmentDownloader extends FileDownloader {
	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes.
	 */
	public static final long ATTACHMENT_DOWNLOAD_MAXSIZE = 5 * 1024 * 1024;
	private ProgressBar mProgressBar = null;
	private TextView mProgressText = null;
	private Button mActionButton = null;
	private BaseDialogWindow mDialog = null;

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private int mCurrentProgress = 0;
	private String mFileSavePath = null;

	private void initDialog() {
		View progress = LayoutInflater.from(
				GlobalApplication.currentActivity).inflate(
				R.layout.download_progress_bar, null);
		mProgressBar = (ProgressBar) progress
				.findViewById(R.id.download_progress);
		mProgressText = (TextView) progress
				.findViewById(R.id.download_progress_text);
		mActionButton = (Button) progress
				.findViewById(R.id.download_action_button);
		mActionButton.setOnClickListener(onclick);
		mActionButton.setText(R.string.cancel);
		mDialog = new BaseDialog.Builder(GlobalApplication.currentActivity)
				.setTitle(R.string.update_on_running)
				.setDialogContentView(progress).setCancelable(false).create();

	}

	public int getProgress() {
		return mCurrentProgress;
	}

	public void downloadFile(String url, String fileSavePath) {
		super.downloadFile(url, fileSavePath);
	}

	@Override
	public void onDownloadProcessUpdated(long transfferedBytes,
			long totalBytesExpectedToTranfer, int id) {
		String processTip = GlobalApplication.getInstance().getString(
				R.string.attachment_update_downloaded)
				+ transfferedBytes + "/" + totalBytesExpectedToTranfer;
		mProgressText.setText(processTip);

		// Divides in float, scales to percent, then truncates; for example, 1,500 of 4,000 bytes
		// gives 37.5, stored as 37.
		int i = (int) ((float) transfferedBytes
				/ (float) totalBytesExpectedToTranfer * 100);
		mProgressBar.setProgress(i);
		mCurrentProgress = i;
	}

	@Override
	public void onPreDownload(int id) {
		// A dialog left over from an earlier download is dropped before a new one is built, so
		// only one stays on screen.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		initDialog();
		mCurrentProgress = 0;
		mDialog.show();

	}

	@Override
	public void onDownloadCompletely(String filePath, int id, boolean success) {
		mDialog.dismiss();
		// Failure is judged only by a null path; the success flag is not read here.
		if (filePath == null) {
			ActivityUtils
					.showTip(R.string.attachment_download_failed, false);
			mFileSavePath = null;
		} else {
			mFileSavePath = filePath;
			onDownloadFinished(mFileSavePath);
		}
	}

	public abstract void onDownloadFinished(String filePath);
}
