/*
 * Checks a server for a newer app version and, when it finds one, shows an update dialog that can
 * download the new APK. The constructor inflates the dialog's view and resolves the check URL.
 * doCheckUpdate runs CheckUpdateTask: its background step fetches the JSON and parses it into
 * mUpdate. Its UI-thread step fills the dialog view, asks getUpdateType how far apart the versions
 * are, and shows the ordinary or the mandatory dialog. mUpdate is written on the background thread
 * and read later on the UI thread and in the button handlers, which build the download file name
 * from its version.
 */
package com.aldelin.mobile.library.version;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.pojo.AppVersionUpdate;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.DirectoryUtil;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.dialog.BaseDialog;
import com.aldelin.mobile.library.view.widget.FileDownloaderWidget;

import java.io.File;

public class VersionUpdateDialog {

    /**
     * Update levels returned by getUpdateType and switched on in onPostExecute.
     */
    public static final int NOUPDATE = 0;
    public static final int ORDINARYUPDATE = 1;
    public static final int MANDATORYUPDATE = 2;
    /**
     * Sent as the mobileType query parameter of the check request.
     */
    public static final Integer MOBILETYPE_ANDROID = 1;

    private String action;
    /**
     * Directory the downloaded APK is written into.
     */
    private File saveFilePath = DirectoryUtil.getApkDir();
    private AppVersionUpdate mUpdate = null;
    private Context mContext;
    private View dialog_update;
    private int appType = 1; //app类型

    /**
     * Only a non-null activity sets mContext, the dialog view and the check URL, and the later
     * steps read all three; appType is stored either way.
     */
    public VersionUpdateDialog(Activity context, String url, int appTyp) {
        if (context != null) {
            mContext = context;
            dialog_update = context.getLayoutInflater().inflate(R.layout.dialog_update, null);
            action = URLManager.getUpgradeRealUrl(url);
        }
        appType = appTyp;

    }

    public void doCheckUpdate() {
        CheckUpdateTask task = new CheckUpdateTask();
        // Runs the network request off the UI thread; the parsed result is handled in
        // onPostExecute.
        task.execute(action);
    }


    /**
     * Turns both version names into integers and compares them after padding both to the same part
     * count. Installed "1.2" against "1.2.3" gives three parts, so "1.2" becomes "1.20" and then
     * 120, and "1.2.3" becomes 123. A gap of 3 or more is mandatory, 1 or 2 is ordinary, and zero
     * or less is none. A missing package, or digits that don't parse as an int once the dots are
     * gone, falls back to NOUPDATE.
     */
    public int getUpdateType(String newversion) {
        int updateType = NOUPDATE;
        PackageManager mm = mContext.getPackageManager();
        try {
            PackageInfo info = mm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // The -1 limit keeps trailing empty parts, so "1.2." counts as three parts.
            int parts = Math.max(info.versionName.split("\\.", -1).length, newversion.split("\\.", -1).length);
            String version = padParts(info.versionName, parts).replace(".", "");
            String nversion = padParts(newversion, parts).replace(".", "");
            int version2 = Integer.valueOf(version);
            int nversion2 = Integer.valueOf(nversion);
            if (Integer.valueOf(version) >= Integer.valueOf(nversion)) {
                updateType = NOUPDATE;
            } else if (nversion2 - version2 >= 3) {
                updateType = MANDATORYUPDATE;
            } else {
                updateType = ORDINARYUPDATE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return updateType;
    }

    /**
     * Appends one "0" character, without a dot, for each part that name lacks up to parts, so the
     * digit counts line up once the dots are stripped.
     */
    private static String padParts(String name, int parts) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = name.split("\\.", -1).length; i < parts; i++) {
            sb.append("0");
        }
        return sb.toString();
    }

    class CheckUpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // With the default app type this appends "?mobileType=1&appType=1" to the resolved
            // URL.
            String mUrl = params[0] + "?mobileType=" + MOBILETYPE_ANDROID + "&appType=" + appType;
            String result = OkHttpExecutor.syncRequestByGet(mUrl, mContext);
            if (result != null) {
                try {
                    // A parse failure is only logged, so mUpdate stays null and the task returns
                    // null.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                    mUpdate = gson.fromJson(result, AppVersionUpdate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This value arrives as the version argument of onPostExecute.
            return mUpdate != null ? mUpdate.getVersion() : null;
        }

        @Override
        protected void onPostExecute(String version) {
            super.onPostExecute(version);
            // A null field leaves the inflated layout's own text in that view.
            if (mUpdate != null) {
                if (mUpdate.getVersion() != null) {
                    ((TextView) dialog_update.findViewById(R.id.update_version)).setText(mUpdate.getVersion());
                }
                if (mUpdate.getInformation() != null) {
                    ((TextView) dialog_update.findViewById(R.id.update_information)).setText(mUpdate.getInformation());
                }
                // Without a version nothing is compared and no dialog appears, though the text
                // views may already be filled.
                if (version != null) {
                    switch (getUpdateType(version)) {
                        case ORDINARYUPDATE:
                            // Without a download URL the user gets an error tip instead of a
                            // dialog.
                            if (mUpdate.getUrl() != null) {
                                showOrdinaryUpdateDialog(mUpdate.getUrl());
                            } else {
                                ActivityUtils.showTip("获取更新数据错误！", false);
                            }
                            break;
                        case MANDATORYUPDATE:
                            // Same rule as the ordinary case: no URL means an error tip and no
                            // dialog.
                            if (mUpdate.getUrl() != null) {
                                showMandatoryUpdateDialog(mUpdate.getUrl());
                            } else {
                                ActivityUtils.showTip("获取更新数据错误！", false);
                            }
                            break;
                        case NOUPDATE:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Built with setCancelable(false) and with the download button as its only button.
     */
    private void showMandatoryUpdateDialog(final String action) {
        // The dialog is built on GlobalApplication.currentActivity, not on the activity passed to
        // the constructor.
        BaseDialog.Builder builder = new BaseDialog.Builder(GlobalApplication.currentActivity);
        builder.setDialogContentView(dialog_update).addPositiveButton(
                Utils.getString(R.string.update_do_update), new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        // Saves into the APK directory under the version with its dots removed, so
                        // version "2.1.0" becomes "210.apk".
                        FileDownloaderWidget.getInstance().downloadFile(action,
                                new StringBuilder(saveFilePath.getAbsolutePath()).append("/").append(mUpdate.getVersion().replace(".", ""))
                                        .append(".apk").toString());
                        return true;
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Same download as the mandatory dialog, plus a "next update" button that has no listener of
     * its own.
     */
    private void showOrdinaryUpdateDialog(final String action) {
        BaseDialog.Builder builder = new BaseDialog.Builder(GlobalApplication.currentActivity);
        builder.setDialogContentView(dialog_update).addPositiveButton(
                Utils.getString(R.string.update_do_update), new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        FileDownloaderWidget.getInstance().downloadFile(action,
                                new StringBuilder(saveFilePath.getAbsolutePath()).append("/").append(mUpdate.getVersion().replace(".", ""))
                                        .append(".apk").toString());

                        return true;
                    }
                }).addNegativeButton(Utils.getString(R.string.update_next_update),
                null).create().show();
    }

}
