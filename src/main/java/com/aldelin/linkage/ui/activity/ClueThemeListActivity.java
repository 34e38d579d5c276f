/*
 * Shows the clues of one theme. start packs the theme id, the name and a flag into the intent.
 * onCreate reads the id and name back, titles the screen with the name, and puts a
 * ClueListFragment set to that theme into fragment_container. The create button logs an analytics
 * event and, once the login check passes, opens AddClueActivity for the same theme.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.ClueListFragment;

/**
 * 某一主题下的线索列表。
 */
public class ClueThemeListActivity extends ActionBarActivity {

    public static final String THEME_ID = "theme_id";
    public static final String THEME_NAME = "theme_name";
    public static final String EXTRA_FLAG = "flag";

    private long mThemeId;
    private String mThemeName;

    public static void start(Activity activity, long themeId, String themeName, boolean flag) {
        Intent intent = new Intent(activity, ClueThemeListActivity.class);
        intent.putExtra(THEME_ID, themeId);
        intent.putExtra(THEME_NAME, themeName);
        intent.putExtra(EXTRA_FLAG, flag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is missing, so setPublicListType then gets the string
        // "-1".
        mThemeId = getIntent().getLongExtra(THEME_ID, -1);
        mThemeName = getIntent().getStringExtra(THEME_NAME);
        setContentView(R.layout.activity_clue_theme_list);
        setTitle(mThemeName);
        // The public list of the current area, narrowed to this theme.
        ClueListFragment fragment = new ClueListFragment();
        // The theme id goes in as a decimal string, for example 42 becomes "42".
        fragment.setPublicListType(String.valueOf(mThemeId), mThemeName);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        // Top-bar clicks go to the fragment, which therefore serves as the host's top-bar
        // listener.
        mActionBarHost.setOnTopBarClickListener(fragment);
        findViewById(R.id.clue_create).setOnClickListener(onAddClueClick);
    }

    /**
     * Field initialisers run before onCreate, so this listener already exists when onCreate
     * attaches it to clue_create.
     */
    private View.OnClickListener onAddClueClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsUtil.trackEvent(ClueThemeListActivity.this, "EVENT_THEME_LIST_ADD_CLUE");
            // AddClueActivity opens only when checkLogin returns true; otherwise nothing more
            // happens here.
            if (user.checkLogin(ClueThemeListActivity.this)) {
                AddClueActivity.launch(ClueThemeListActivity.this, mThemeId, mThemeName);
            }
        }
    };
}
