/*
 * Keeps app-wide flags and small values under the "APP" key prefix, through a lazily created
 * singleton that extends Prefs. Every static accessor goes through getInstance(), so callers never
 * hold the instance themselves. The guide flag is tied to the app version: setGuideShown stores
 * the flag together with the current version name. Area history is stored as a serialized object
 * and read back with an unchecked cast.
 */
package com.aldelin.linkage.prefs;

import com.aldelin.linkage.App;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.util.AppInfo;

import java.util.ArrayList;

/**
 * App信息
 */
public class AppPrefs extends Prefs {
    /**
     * Prefs puts this prefix and an underscore in front of each key, so SHOW_GUIDE is stored as
     * "APP_show_guide" in the shared preferences file.
     */
    public static final String PREFS_NAME = "APP";

    public static final String SHOW_GUIDE = "show_guide";
    public static final String LAST_VERSION = "last_version";

    public static final String NAVIGATION_IMG = "navigation_img";
    public static final String TUTORIAL_PUBLISH = "tutorial_publish";
    public static final String AREA_HISTORY = "area_history";
    public static final String SHOW_FEED_BACK_DIALOG = "show_feed_back_dialog";
    public static final String TUTORIAL_DATA_CENTER = "tutorial_data_center";


    private static AppPrefs instance = null;

    private AppPrefs() {
        super(PREFS_NAME);
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }


    /**
     * Returns true only when the flag is set and the stored version equals the running one. For
     * example, a flag saved under "1.2" reads as false once the app reports "1.3", and it stays
     * false until setGuideShown runs again.
     */
    public static boolean isGuideShown() {

        String lastVersion = getInstance().getString(LAST_VERSION, "");
        String currentVersion = AppInfo.getVersionName(App.getApplication());
        boolean showGuid = getInstance().getBoolean(SHOW_GUIDE, false);
        return showGuid&&lastVersion.equals(currentVersion);
    }

    public static void setGuideShown(boolean shown) {
        getInstance().putBoolean(SHOW_GUIDE, shown);
        getInstance().putString(LAST_VERSION, AppInfo.getVersionName(App.getApplication()));
    }



    public static void setNavigationImg(String img) {
        getInstance().putString(NAVIGATION_IMG, img);

    }

    public static String getNavigationImg() {
        // Returns null when no image has been stored.
        return getInstance().getString(NAVIGATION_IMG, null);
    }


    public static void setTutorialPublished() {
        getInstance().putBoolean(TUTORIAL_PUBLISH, true);
    }

    public static boolean isTutorialPublished() {
        return getInstance().getBoolean(TUTORIAL_PUBLISH, false);
    }


    public static void setTutorialDataCenter() {
        getInstance().putBoolean(TUTORIAL_DATA_CENTER, true);
    }

    public static boolean isTutorialDataCenter() {
        return getInstance().getBoolean(TUTORIAL_DATA_CENTER, false);
    }


    public static boolean saveAreaHistory(ArrayList<AreaSpecialEntity> areas) {
        return getInstance().putObject(AREA_HISTORY, areas);
    }

    /**
     * Returns null when nothing is stored or when the stored text cannot be deserialized, because
     * getObject then falls back to the null default. The raw cast is unchecked, so a list holding
     * other element types would fail only when its elements are used.
     */
    public static ArrayList<AreaSpecialEntity> getAreaHistory() {
        Object object = getInstance().getObject(AREA_HISTORY, null);
        return object == null ? null : (ArrayList) object;
    }

    public static void setFeedBackDialogShown() {
        getInstance().putBoolean(SHOW_FEED_BACK_DIALOG, true);
    }

    public static boolean isFeedBackDialogShown() {
        return getInstance().getBoolean(SHOW_FEED_BACK_DIALOG, false);
    }


}
