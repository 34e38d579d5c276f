package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.linkage.ui.base.ActionBarActivity;

/**
 * 某一主题下的线索列表。
 */
public class ClueThemeListActivity extends ActionBarActivity {

    public static final String THEME_ID = "theme_id";
    public static final String THEME_NAME = "theme_name";
    public static final String EXTRA_FLAG = "flag";

    public static void start(Activity activity, long themeId, String themeName, boolean flag) {
        Intent intent = new Intent(activity, ClueThemeListActivity.class);
        intent.putExtra(THEME_ID, themeId);
        intent.putExtra(THEME_NAME, themeName);
        intent.putExtra(EXTRA_FLAG, flag);
        activity.startActivity(intent);
    }
}
