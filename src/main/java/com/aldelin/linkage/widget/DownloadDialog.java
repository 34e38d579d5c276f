/*
 * Non-cancelable progress dialog that downloads a file through Timing and hands the finished file
 * to the package installer. startDownload registers this object as the listener and shows the
 * dialog. The listener callbacks update the title, bar and text, while the two buttons cancel,
 * open or resume the transfer held in downloader. Completion launches the install screen and
 * closes the dialog on its own.
 */
package com.aldelin.linkage.widget;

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
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.mobilelibrary.timing.Downloader;
import com.aldelin.mobilelibrary.timing.Downloader.DownloadListener;
import com.aldelin.mobilelibrary.timing.Downloader.DownloadRequest;
import com.aldelin.mobilelibrary.timing.TimedException;
import com.aldelin.mobilelibrary.timing.Timing;

import java.io.File;

/**
 * @desc: 软件更新下载apk文件进 度对话框
 */

public class DownloadDialog implements View.OnClickListener, DownloadListener {
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button actionButton;
    private Button goOnButton;
    private Downloader downloader;
    private String url;
    private String filePath;
    private File downloadedFile;

    public DownloadDialog(Context context, String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        progressText = (TextView) view.findViewById(R.id.download_progress_text);
        actionButton = (Button) view.findViewById(R.id.download_action_button);
        goOnButton = (Button) view.findViewById(R.id.download_action_button_go_on);
        actionButton.setOnClickListener(this);
        goOnButton.setOnClickListener(this);

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.update_on_running);
        builder.setCustomView(view);
        builder.setCancelable(false);
        dialog = builder.create();
    }

    public void startDownload() {
        // The download begins before the dialog is shown, and downloader stays null until this
        // runs.
        downloader = Timing.start(url, filePath, this);
        dialog.show();
    }

    @Override
    public void onStart(String url) {
        dialog.setTitle(R.string.update_on_running);
    }

    @Override
    public void onProgress(long target, long current, int percent) {
        progressBar.setProgress(percent);
        // The label is reset from the resource and then the percentage is appended, so 42 yields
        // the update text followed by 42%.
        progressText.setText(R.string.update_downloaded);
        progressText.append(percent + "%");
    }

    @Override
    public void onError(String url, long target, long current) {
        dialog.setTitle(R.string.download_failed);
        // The resume button appears after a failure; clicking it hides it again.
        goOnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileReady(File file, DownloadRequest request) throws Throwable {
    }

    @Override
    public void onComplete(File file, DownloadRequest request) {
        downloadedFile = file;
        dialog.setTitle(R.string.update_complete);
        actionButton.setText(R.string.download_setup);
        // downloadedFile must be set first, because openDownloadedFile reads it and does nothing
        // while it is null.
        openDownloadedFile();
        dialog.dismiss();
    }

    @Override
    public void onException(TimedException e) {
        dialog.setTitle(R.string.download_failed);
        goOnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_action_button:
                if (dialog != null && dialog.isShowing()) {
                    // Once a file exists, this button installs it; before that, it cancels the
                    // running download. Either way the dialog closes.
                    if (downloadedFile != null) {
                        openDownloadedFile();
                    } else {
                        downloader.cancel();
                    }
                    dialog.dismiss();
                }
                break;
            case R.id.download_action_button_go_on:
                downloader.resume();
                // The button hides itself so that it is offered again only after another failure
                // callback.
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void openDownloadedFile() {
        if (downloadedFile != null && downloadedFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the launch work from the dialog's context, which need not be an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package-archive MIME type routes the file URI to the system installer.
            i.setDataAndType(Uri.fromFile(downloadedFile),
                    "application/vnd.android.package-archive");
            dialog.getContext().startActivity(i);
        }
    }
}
