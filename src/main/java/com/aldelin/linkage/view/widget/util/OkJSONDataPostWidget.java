/*
 * Adds a progress dialog fragment to the JSON uploader. The dialog is shown before the request and
 * dismissed when it completes, and cancelling it aborts the upload. The per-file progress hooks
 * add up bytes across files into an overall percentage and a caption showing size and file count.
 * The last-file hook changes the message and makes the dialog non-cancellable. Subclasses receive
 * the response text through onUploadComplete after the dialog is dismissed; the progress
 * bookkeeping runs only while useProgressDialog has not been called.
 */
package com.aldelin.linkage.view.widget.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.aldelin.linkage.R;
import com.aldelin.mobile.library.framework.widget.dialog.ProgressDialogFragment;
import com.aldelin.mobile.library.util.Utils;

import java.io.File;

/**
 * 文件上传工具类
 */
public abstract class OkJSONDataPostWidget extends OkJSONFileUploader{
  /**
   * Every constructor creates this through prepareDialog, so the hooks below use it without a null
   * check.
   */
  private ProgressDialogFragment mProgressDialogFragment;
  private FragmentManager mFragmentManager;
  private boolean mUseProgressDialog;

  /**
   * State for combining per-file byte counts: the index and byte count of the last report, the
   * bytes counted so far across all files, the total length and the file count from
   * onFilePreUpload.
   */
  private int mLastIndex=0;

  private long mLastRecordLength, mIncreasedLength, mTotalFileLength;
  private int mFileCount;

  public OkJSONDataPostWidget(Context context, FragmentManager fragmentManager) {
    super(context);
    this.mFragmentManager = fragmentManager;
    this.mContext = context;
    prepareDialog(); // 构造函数，准备dialog
  }

  public OkJSONDataPostWidget(FragmentActivity activity) {
    super(activity);
    this.mFragmentManager = activity.getSupportFragmentManager();
    this.mContext = activity;
    prepareDialog();
  }

  public OkJSONDataPostWidget(ActionBarActivity activity) {
    super(activity);
    this.mFragmentManager = activity.getSupportFragmentManager();
    this.mContext = activity;
    prepareDialog();
  }

  private void prepareDialog() {
    // Cancelling the dialog aborts the running upload task.
    mProgressDialogFragment = new ProgressDialogFragment() {
      @Override public void onCancel(DialogInterface dialog) {
        System.out.println("#cancel upload");
        OkJSONDataPostWidget.this.abort();
      }
    };
  }

  /**
   * Sets the flag that the file progress hooks check, and returns this for chaining.
   */
  public OkJSONDataPostWidget useProgressDialog() {
    this.mUseProgressDialog = true;
    return this;
  }

  @Override public void onPreUpload() {
    // Any exception from setting up or showing the dialog is printed and swallowed, so
    // onPreExecute still goes on.
    try {
      Log.e("test", "onPreUpload");
      mProgressDialogFragment.setMessage("准备数据中...");
      mProgressDialogFragment.show(mFragmentManager, "upload");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onUploadCompletely(boolean isErrorMsg, String result) {
    try {
      // Dismisses the dialog before handing the result on; an exception from either call is
      // printed and not rethrown.
      mProgressDialogFragment.dismiss();
      onUploadComplete(result);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onFilePreUpload(long totalFileLength, int fileCount) {
    // Resets the counters for a new batch of files, under the same flag condition as the progress
    // update below.
    if (!mUseProgressDialog){
      this.mTotalFileLength = totalFileLength;
      this.mFileCount = fileCount;
      this.mLastIndex = 0;
      this.mLastRecordLength = this.mIncreasedLength = 0;
    }
  }

  @Override
  protected void onFileUploading(File uploadingFile, long fileLength, long uploadedLength, int fileIndex) {

    if (!mUseProgressDialog) {
      // A new file index means a new file has started, so its first report is added whole; within
      // the same file only the difference from the last report is added. Reports of 100 and then
      // 250 bytes for file 1 add 100 and then 150, and a first report of 40 for file 2 adds 40,
      // for 290.
      if (mLastIndex != fileIndex) {
        mIncreasedLength += (mLastRecordLength = uploadedLength);
      } else {
        mIncreasedLength += uploadedLength - mLastRecordLength;
      }

      mLastRecordLength = uploadedLength;
      mLastIndex = fileIndex;

      // Percentage of all bytes: 290 out of a total of 1000 gives 29.
      int rate = (int) (((float) mIncreasedLength / mTotalFileLength) * 100);
      mProgressDialogFragment.setProgress(rate);
      String[] tips = getTip(fileLength, uploadedLength, fileIndex);
      mProgressDialogFragment.setMessage(tips[0]);
      mProgressDialogFragment.setSubMessage(tips[1]);
    }
  }

  @Override protected void onFileUploaded(File uploadedFile, int remainFilesCount) {
    super.onFileUploaded(uploadedFile, remainFilesCount);

    if (remainFilesCount == 0) {
      // Once no files remain, the message switches to the posting_data string and the dialog can
      // no longer be cancelled.
      mProgressDialogFragment.setMessage(mContext.getString(R.string.posting_data));
      mProgressDialogFragment.setCancelable(false);
    }
  }

  private String[] getTip(long fileLength, long uploadedLength, int fileIndex) {
    StringBuilder pText = new StringBuilder();
    StringBuilder pTip = new StringBuilder();
    // Shifting right by 10 divides by 1024 and rounds down, so 3500 of 10240 bytes shows as
    // 3/10KB.
    pText.append(uploadedLength >> 10).append("/").append(fileLength >> 10)
        .append("KB");
    // The second line holds the uploading text, the current file index, a unit, a total label and
    // the file count from onFilePreUpload.
    pTip.append(Utils.getString(R.string.uploading)).append(fileIndex)
        .append(Utils.getString(R.string.file_unit)).append(Utils.getString(R.string.total))
        .append(mFileCount).append(Utils.getString(R.string.file_unit));
    return new String[] { pText.toString(), pTip.toString() };
  }

  public abstract void onUploadComplete(String result);
}
