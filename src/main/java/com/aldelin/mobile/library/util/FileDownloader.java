/*
 * Downloads one url to a file on external storage with OkHttp and reports to hooks that subclasses
 * supply. downloadFile stores the url and target path and calls doTask, which enqueues the request
 * with a progress listener; the response body is then streamed into the file on an OkHttp thread.
 * Progress and completion are posted to a main-thread Handler, so the hooks run on the UI thread.
 * Setting mPause, through cancel or setmPause, suppresses the completion hook, and the two length
 * fields decide whether a finished download counts as complete.
 */
package com.aldelin.mobile.library.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.internet.OkHttpClientManager;
import com.aldelin.mobile.library.framework.internet.okhttp.ProgressHelper;
import com.aldelin.mobile.library.framework.internet.okhttp.listener.ProgressResponseListener;
import com.aldelin.mobile.library.log.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileDownloader {

    public static final int ERROR_IO = 1;
    public static final int ERROR_SOCKET = 2;
    private String mUrl;
    private String mFileSavePath;
    private DownloadTask mTask = null;
    private boolean mCanceled = false;
    /**
     * Attached to each later request as its OkHttp tag; null leaves the request untagged.
     */
    private Object mCancelTag;
    /**
     * While true, posted completion and failure callbacks are dropped; progress updates still run.
     */
    private boolean mPause = false;
    private boolean mStart = true;
    private boolean mAllowPause = false;

    /**
     * Written from the progress listener on an OkHttp thread and read on the main thread; a
     * finished download counts as complete only when the two are equal.
     */
    private long fileLength = 0;
    private long downloadedLength = 0;

    public void setCancelTag(Object tag) {
        mCancelTag = tag;
    }

    /**
     * Shared by all instances and bound to the main looper; it is only used through post, so
     * handleMessage has nothing to do.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    public abstract void onPreDownload(int tag);

    public abstract void onDownloadProcessUpdated(long loaded, long total, int tag);

    public void onDownloadCompletely(String path, int tag, boolean isLoadCompletely) {
    }

    public void onError(int errorId) {
    }

    /**
     * Leaves mPause and mStart as they are, so a downloader paused earlier stays silent on
     * completion.
     */
    public void downloadFile(String url, String path, int tag) {

        // An url rejected by Utils.validateString ends here with no hook called.
        if (!Utils.validateString(url)) {
            Debug.print("download url invalidate");
            return;
        }

        mUrl = url;
        mFileSavePath = path;

        doTask(tag);

    }

    /**
     * Clears the pause flag and marks this as a first start, then downloads with tag 0.
     */
    public void downloadFile(String url, String path) {
        if (!Utils.validateString(url)) {
            Debug.print("download url invalidate");
            return;
        }
        mUrl = url;
        mFileSavePath = path;

        mPause = false;
        mStart = false;
        doTask(0);
    }

    /**
     * Reuses the url and path stored by an earlier downloadFile call, so one must have run first;
     * mStart becomes true to mark the retry.
     */
    public void reDownLoad() {
        mPause = false;
        mStart = true;
        doTask(0);
    }

    /**
     * Only sets flags: the queued call keeps running and writing the file, but its completion or
     * failure callback is no longer delivered.
     */
    public void cancel() {
        mCanceled = true;
        mPause = true;
    }

    private void doTask(final int tag) {
        // With storage unmounted a tip is shown and nothing else happens: no onPreDownload and no
        // request.
        if (!FileUtils.isExternalStorageMounted()) {
            ActivityUtils.showTip(R.string.sdcard_unmounted, false);
        } else {
            mCanceled = false;
            onPreDownload(tag);
            // Turns each backslash into a forward slash, so "img\a.png" becomes "img/a.png".
            mUrl = mUrl.replace("\\", "/");
            Debug.print("URL:" + mUrl + " Path:" + mFileSavePath);
            Request.Builder mBuilder = new Request.Builder();

            if (mCancelTag != null) {
                mBuilder.tag(mCancelTag);
            }
            final Request request = mBuilder.url(mUrl).build();
            ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
                @Override
                public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                    Log.e("TAG", "bytesRead:" + bytesRead);
                    Log.e("TAG", "contentLength:" + contentLength);
                    Log.e("TAG", "done:" + done);
                    // Stored before the check, so an unknown length leaves fileLength at -1.
                    fileLength = contentLength;
                    if (contentLength != -1) {
                        //长度未知的情况下回返回-1
                        Log.e("TAG", (100 * bytesRead) / contentLength + "% done");
                        // Example: 512 of 2048 bytes logs 25% done. The posted runnable reads the
                        // fields when it runs, so it may report a later count than the one seen
                        // here.
                        downloadedLength = bytesRead;
                        mHandler.post(new Runnable() {
                            public void run() {
                                onDownloadProcessUpdated(downloadedLength, fileLength, tag);
                            }
                        });
                    }
                    Log.e("TAG", "================================");
                }
            };
            try {
                // enqueue returns at once and the Callback methods below run on an OkHttp worker
                // thread; the catch only covers errors raised while setting up the call.
                ProgressHelper.addProgressResponseListener(OkHttpClientManager.getClinet(), progressResponseListener)
                        .newCall(request)
                        .enqueue(new com.squareup.okhttp.Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                Log.e("TAG", "error ", e);
                                // Failure is reported as an incomplete download, so listeners
                                // still hear of it.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        // A paused or cancelled download reports nothing.
                                        if (!mPause) {
                                            onDownloadCompletely(mFileSavePath, tag, false);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                FileOutputStream out = null;
                                InputStream in = null;
                                // The body is copied in 2048-byte chunks until read returns -1,
                                // which marks its end.
                                byte[] buff = new byte[2048];
                                try {
                                    in = response.body().byteStream();
                                    File downloadFile =
                                            FileUtils.creatNewFileInSdcard(mFileSavePath);
                                    out = new FileOutputStream(downloadFile);
                                    int len = -1;
                                    while ((len = in.read(buff)) != -1) {
                                        out.write(buff, 0, len);
                                    }
                                    out.flush();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                    // Runs whether or not the copy succeeded, so every response
                                    // ends with one completion post.
                                    doFinish(tag);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the completion hook to the main thread unless paused. The flag compares the two length
     * fields, so 2048 of 2048 bytes gives true, while an unknown length leaves fileLength at -1
     * and so gives false.
     */
    private void doFinish(final int tag) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mPause) {

                    onDownloadCompletely(mFileSavePath, tag, fileLength == downloadedLength);

                }
            }
        });
    }

    /**
     * An AsyncTask form of the same download: onPreExecute calls onPreDownload, progress goes
     * through publishProgress to onProgressUpdate on the UI thread, and onPostExecute calls the
     * completion hook unless paused.
     */
    protected class DownloadTask extends AsyncTask<String, Long, String> {
        private final int BUFFER_SIZE = 512;// 默认缓冲区大小

        private int tag = 0;

        /**
         * Returns this so the tag can be set in the same expression that creates the task.
         */
        public DownloadTask setTag(int tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Same request and copy as doTask, but without the cancel tag, without a failure report
         * and without storing the content length.
         */
        private String doDownloadByOk() {
            if (!FileUtils.isExternalStorageMounted()) {
                ActivityUtils.showTip(R.string.sdcard_unmounted, false);
                return null;
            }
            mUrl = mUrl.replace("\\", "/");
            Debug.print("URL:" + mUrl + " Path:" + mFileSavePath);
            Request request = new Request.Builder().url(mUrl).build();
            ProgressResponseListener progressResponseListener = new ProgressResponseListener() {
                @Override
                public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                    Log.e("TAG", "bytesRead:" + bytesRead);
                    Log.e("TAG", "contentLength:" + contentLength);
                    Log.e("TAG", "done:" + done);
                    if (contentLength != -1) {
                        //长度未知的情况下回返回-1
                        Log.e("TAG", (100 * bytesRead) / contentLength + "% done");
                        downloadedLength = bytesRead;
                        // Delivered on the UI thread through onProgressUpdate.
                        publishProgress(downloadedLength);
                    }
                    Log.e("TAG", "================================");
                }
            };
            try {
                ProgressHelper.addProgressResponseListener(OkHttpClientManager.getClinet(), progressResponseListener)
                        .newCall(request)
                        .enqueue(new com.squareup.okhttp.Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                Log.e("TAG", "error ", e);
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                FileOutputStream out = null;
                                InputStream in = null;
                                byte[] buff = new byte[2048];
                                try {
                                    in = response.body().byteStream();
                                    File downloadFile =
                                            FileUtils.creatNewFileInSdcard(mFileSavePath);
                                    out = new FileOutputStream(downloadFile);
                                    int len = -1;
                                    while ((len = in.read(buff)) != -1) {
                                        out.write(buff, 0, len);
                                    }
                                    out.flush();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // enqueue does not wait, so this returns the stored path as soon as the call is
            // queued.
            return mFileSavePath;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCanceled = false;
            onPreDownload(tag);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // values[0] is the bytes read so far, shown against the fileLength field.
            FileDownloader.this.onDownloadProcessUpdated(values[0], fileLength, tag);
        }

        @Override
        protected String doInBackground(String... params) {
            return doDownloadByOk();
        }

        @Override
        protected void onPostExecute(String result) {
            if (!mPause) {
                onDownloadCompletely(mFileSavePath, tag, fileLength == downloadedLength);
            }
        }
    }

    public boolean ismPause() {
        return mPause;
    }

    /**
     * Lets a caller silence or restore the completion callback without cancelling.
     */
    public void setmPause(boolean mPause) {
        this.mPause = mPause;
    }

    /**
     * False after the two-argument downloadFile, and true after reDownLoad or by default, so
     * callers can tell a retry from a first start.
     */
    public boolean ismStart() {
        return mStart;
    }

    public void setmStart(boolean mStart) {
        this.mStart = mStart;
    }

    public boolean ismAllowPause() {
        return mAllowPause;
    }

    public void setmAllowPause(boolean mAllowPause) {
        this.mAllowPause = mAllowPause;
    }
}
