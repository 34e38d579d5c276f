/*
 * Shows a non-cancelable progress dialog while a file download runs, then opens the package
 * installer on the finished file. The constructor only builds the views, and show() starts the
 * download with this object as its listener. The download callbacks then drive the bar, the text
 * and the title. On pause or error, the "go on" button appears and restarts the same task. The
 * action button installs a finished file or stops a running download, and mDownloadFile, set only
 * in onComplete, decides which of the two happens.
 */
package com.aldelin.linkage.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.dialog.AldelinAlertDialog;
import com.aldelin.mobilelibrary.http.DownloadError;
import com.aldelin.mobilelibrary.http.FileDownloadTask;
import com.aldelin.mobilelibrary.http.FileDownloader;

import java.io.File;

public class FileDownloaderDialog implements FileDownloadTask.DownloadListener, View.OnClickListener {
    private String mUrl;
    private String mSavePath;
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private Button mActionButton, mGoOnButton;
    private FileDownloadTask mFileDownloadTask;
    private File mDownloadFile;

    /**
     * The download does not start here; it starts only when show() is called.
     */
    public FileDownloaderDialog(Context context, String url, String savePath) {
        mUrl = url;
        mSavePath = savePath;
        createDialog(context);
    }

    /**
     * The view is inflated with no parent because setView on the builder attaches it, and the
     * annotation silences lint's warning about the missing root.
     */
    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_download_progress, null);
        mProgressBar = (ProgressBar) contentView
                .findViewById(R.id.download_progress);
        mProgressText = (TextView) contentView
                .findViewById(R.id.download_progress_text);
        mActionButton = (Button) contentView
                .findViewById(R.id.download_action_button);
        mGoOnButton = (Button) contentView
                .findViewById(R.id.download_action_button_go_on);
        mActionButton.setOnClickListener(this);
        mGoOnButton.setOnClickListener(this);
        AldelinAlertDialog.Builder mBuilder = new AldelinAlertDialog.Builder(context);
        mBuilder.setTitle(R.string.update_on_running);
        mBuilder.setView(contentView);
        // The back key and outside taps cannot close the dialog, so it closes only through the
        // action button or onComplete.
        mBuilder.setCancelable(false);
        mDialog = mBuilder.create();
    }

    public void show() {
        // Each call starts a new download and replaces mFileDownloadTask, which both button
        // handlers use.
        mFileDownloadTask = FileDownloader.download(mUrl, mSavePath, this);
        mDialog.show();
    }

    @Override
    public void onStart(String fileUrl) {
        mDialog.setTitle(R.string.update_on_running);
    }

    @Override
    public void onUpdateProgress(long currentSize, long totalSize,
            int progress) {
        mProgressBar.setProgress(progress);
        // The text is reset on every update before the percentage is appended, so a progress of 42
        // shows the resource text followed by "42%" rather than piling up old values.
        mProgressText.setText(R.string.update_downloaded);
        mProgressText.append(progress + "%");
    }

    @Override
    public void onPause(String tempFilePath, long downloadedSize, long fileTotalSize) {
        mDialog.setTitle(R.string.download_failed);
        // mFileDownloadTask is kept, so the go-on button can resume the same task with
        // startDownload.
        mGoOnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompleteInThread(File file, FileDownloadTask.FileFrom from) throws Throwable {
    }

    @Override
    public void onComplete(File file, FileDownloadTask.FileFrom from) {
        // The file must be stored before installAPK runs, because that method reads the field and
        // not the parameter.
        mDownloadFile = file;
        mDialog.setTitle(R.string.update_complete);
        mActionButton.setText(R.string.download_setup);
        installAPK();
        // The dialog closes once the installer intent has been sent, and the installer runs as its
        // own activity.
        mDialog.dismiss();
    }

    @Override
    public void onError(DownloadError error) {
        mDialog.setTitle(R.string.download_failed);
        mGoOnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_action_button:
                // Clicks that arrive after the dialog has been dismissed are ignored.
                if (mDialog != null && mDialog.isShowing()) {
                    if (mDownloadFile != null) {
                        installAPK();
                    } else {
                        // With no file recorded, the download is still running or paused, so this
                        // button cancels it instead.
                        mFileDownloadTask.stopDownload();
                    }
                    mDialog.dismiss();
                }
                break;
            case R.id.download_action_button_go_on:
                mFileDownloadTask.startDownload();
                // The go-on button hides itself until the next onPause or onError shows it again,
                // so it cannot be pressed twice for one resume.
                v.setVisibility(View.GONE);
                break;
        }
    }

    private void installAPK() {
        if (mDownloadFile != null && mDownloadFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(mDownloadFile),
                    "application/vnd.android.package-archive");
            mDialog.getContext().startActivity(intent);
        }
    }
}
