/*
 * Downloads a list of photos into the local image cache behind a wait dialog. onPreExecute shows
 * the dialog on the activity. doInBackground fetches each photo whose cache file is missing and
 * rewrites its photoPath to the local path. onPostExecute then dismisses the dialog and calls the
 * optional callback.
 */
package com.aldelin.mobile.library.task;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.aldelin.linkage.api.entity.PhotoItem;
import com.aldelin.mobile.library.framework.widget.dialog.WaitDialogFragment;
import com.aldelin.mobile.library.util.FileUtils;
import com.aldelin.mobile.library.util.GlobalConstant;

import java.io.File;
import java.util.ArrayList;

public class DownloaderImageTask extends AsyncTask<ArrayList<PhotoItem>, String, String> {

    protected DownloadCallBack callBack;
    WaitDialogFragment waitDialogFragment = new WaitDialogFragment();
    FragmentActivity activity;

    public DownloaderImageTask(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        waitDialogFragment.show(activity.getSupportFragmentManager(), "download");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        waitDialogFragment.dismiss();
        if (callBack != null)
            callBack.callback();

    }

    @Override
    protected String doInBackground(ArrayList<PhotoItem>... params) {
        ArrayList<PhotoItem> pictureList = params[0];
        for (PhotoItem item : pictureList) {
            try {
                String path = getCachePath(item.photoPath);
                if (!new File(path).exists()) {
                    FileUtils.downloadForCache(item.photoPath, path);
                }
                // Skipped when downloadForCache throws, so that item keeps its remote photoPath;
                // the caller's list items are changed in place.
                item.photoPath = path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public DownloadCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
    }

    public interface DownloadCallBack {
        public void callback();
    }

    /**
     * Keeps only the text after the last slash, so "a/b/c.jpg" maps to IMAGE_CACHE_PATH + "c.jpg"
     * and a url with no slash is used whole; urls ending in the same name share one cache file.
     */
    public static String getCachePath(String url) {
        String path = GlobalConstant.IMAGE_CACHE_PATH
                + url.substring(url.lastIndexOf("/") + 1);
        return path;
    }
}
