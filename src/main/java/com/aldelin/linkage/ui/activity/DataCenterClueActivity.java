/*
 * Hosts a DataCenterClueFragment whose mode is chosen by a title type, and overlays a tutorial
 * image until the user taps it. launch passes the int under "title_type". onCreate reads it, hides
 * the title bar and attaches a new fragment only when none is already in the container, calling
 * asAdd for 0 or asClosed for 2. Each onResume refreshes the tutorial overlay from AppPrefs, and
 * top bar clicks are forwarded to the fragment.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.aldelin.linkage.R;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.DataCenterClueFragment;

public class DataCenterClueActivity extends ActionBarActivity {

    private DataCenterClueFragment fragment;

    /**
     * titleType 0 selects the add mode and 2 the closed mode; any other value leaves the fragment
     * in its default mode.
     */
    public static void launch(Activity activity, int titleType) {
        Intent intent = new Intent(activity, DataCenterClueActivity.class);
        intent.putExtra("title_type", titleType);
        activity.startActivity(intent);
    }

    private void processIntent(Intent intent) {
        // A missing extra yields -1, which matches neither mode branch.
        titleType = getIntent().getIntExtra("title_type", -1);
    }

    private int titleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setContentView(R.layout.activity_data_center_clue);
        mActionBarHost.setTitleBarVisibility(false);

        FragmentManager manager = getSupportFragmentManager();
        fragment = (DataCenterClueFragment) manager.findFragmentById(R.id.data_center_clue_list);
        // After recreation the fragment manager restores the earlier fragment into this container,
        // so returning here avoids stacking a second one; the restored instance keeps its earlier
        // mode.
        if (fragment != null) {
            return;
        }
        fragment = new DataCenterClueFragment();
        if (titleType == 0) {
            fragment.asAdd();
        } else if (titleType == 2) {
            fragment.asClosed();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.data_center_clue_list, fragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        showTutorial();
    }

    private View mTutorial;

    private void showTutorial() {
        if (mTutorial == null) {
            mTutorial = findViewById(R.id.view_tutorial);
        }
        // For title types other than 0 and 2, the layout's own background stays in place.
        if (titleType == 0) {
            mTutorial.setBackgroundDrawable(getResources().getDrawable(R.drawable.tutorial_add));
        } else if (titleType == 2) {
            mTutorial.setBackgroundDrawable(getResources().getDrawable(R.drawable.tutorial_closed));
        }
        boolean isOpen = AppPrefs.isTutorialDataCenter();
        // The overlay appears on every resume until one tap stores the flag; after that, later
        // resumes hide it.
        if (!isOpen) {
            mTutorial.setVisibility(View.VISIBLE);
            mTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPrefs.setTutorialDataCenter();
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            mTutorial.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopBarClickListener() {
        // Both onCreate paths assign fragment, so it is set here once onCreate has run.
        fragment.onTopBarClickListener();
    }
}
