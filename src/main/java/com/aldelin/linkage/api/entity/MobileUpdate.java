/*
 * Holds an update-check response and decides whether the installed app needs updating.
 * getUpdateType first compares the numeric build string with the installed version code. If that
 * gives no update, it compares the dotted version names instead. In both checks, a lead of 30 or
 * more is a mandatory update and any smaller lead is an ordinary one. Parse failures are caught
 * and leave the result unchanged.
 */
package com.aldelin.linkage.api.entity;

import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.linkage.util.AppInfo;

public class MobileUpdate {

    /**
     * 无版本更新
     */
    public static final int NOUPDATE = 0;
    /**
     * 普通版本更新
     */
    public static final int ORDINARYUPDATE = 1;
    /**
     * 强制版本更新
     */
    public static final int MANDATORYUPDATE = 2;

    public long mobileType;
    public long oldOrganizationId;
    public Organization organization;
    public String level;
    public String departmentNo;
    public long appType;
    /**
     * Compared with the installed version name in the fallback check; "1.0" is what gets compared
     * if nothing overwrites it.
     */
    public String version = "1.0";//新版本
    public String url = "";//新版本的下载地址
    public String information = "";//更新信息描述
    public String userName = "";
    /**
     * Read as an integer build number; a null, empty or non-numeric value skips the first check.
     */
    public String build;//新版本
    public String filename;

    //判断版本是否更新
    public int getUpdateType() {
        int updateType = NOUPDATE;
        int currentCode = AppInfo.getVersionCode(App.getApplication().getApplicationContext());
        if (!TextUtils.isEmpty(build) && currentCode > 0) {
            try {
                int buildCode = Integer.parseInt(build);
                if (currentCode >= buildCode) {
                    updateType = NOUPDATE;
                } else {
                    // E.g. installed code 100 with build "135" gives a lead of 35, so
                    // MANDATORYUPDATE; build "110" gives ORDINARYUPDATE.
                    if (buildCode - currentCode >= 30) {
                        updateType = MANDATORYUPDATE;
                    } else {
                        updateType = ORDINARYUPDATE;
                    }
                }
            } catch (Exception e) {

            }
        }

        // This is the fallback when the build check gave NOUPDATE. It compares version names with
        // the dots stripped, so "1.2.3" becomes 123, after padding the shorter name with zero parts.
        if (updateType == NOUPDATE) {
            try {
                String currentName = AppInfo.getVersionName(App.getApplication().getApplicationContext());
                // The -1 limit keeps trailing empty parts, so "1.2." counts as three parts.
                int parts = Math.max(currentName.split("\\.", -1).length, version.split("\\.", -1).length);
                // E.g. "1.2" against "1.2.5": 3 parts, so "1.20" becomes 120 against 125, a lead
                // of 5, so ORDINARYUPDATE.
                String currentVersion = padParts(currentName, parts).replace(".", "");
                String newVersion = padParts(version, parts).replace(".", "");
                // Non-digit text or a null name throws inside this try, and the catch leaves
                // NOUPDATE.
                int currentNewVersion = Integer.valueOf(currentVersion);
                int newCurrentVersion = Integer.valueOf(newVersion);
                if (currentNewVersion >= newCurrentVersion) {
                    updateType = NOUPDATE;
                } else {
                    if (newCurrentVersion - currentNewVersion >= 30) {
                        updateType = MANDATORYUPDATE;
                    } else {
                        updateType = ORDINARYUPDATE;
                    }
                }
            } catch (Exception e) {

            }
        }
        return updateType;
    }

    /**
     * Appends one "0" per missing part with no dot, e.g. ("2", 3) gives "200".
     */
    private static String padParts(String name, int parts) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = name.split("\\.", -1).length; i < parts; i++) {
            sb.append("0");
        }
        return sb.toString();
    }

}
