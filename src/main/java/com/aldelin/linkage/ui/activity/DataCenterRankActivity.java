/*
 * Drills down through organization levels, showing one DataCenterRankFragment per level and
 * keeping a stack of visited levels for back navigation. onCreate builds the top-level query from
 * the session user's data center org and opens it with ACTION_IN. Each ACTION_IN pushes an
 * AreaExtend and increments orgLevel, while backPressed pops the top entry and reopens the one
 * below it with ACTION_OUT. The back key and the left title button both go through backPressed,
 * which finishes when one level or none remains. A right button opens DataCenterExplainActivity.
 */
package com.aldelin.linkage.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AreaExtend;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.DataCenterRankFragment;
import com.aldelin.linkage.widget.ActionBarHost;

import java.util.ArrayList;

public class DataCenterRankActivity extends ActionBarActivity {
    private ProgressDialog dialog = null;
    private WebView mWebView;

    private String orgStrPrante;
    private String orgNamePrante;
    private String orgStrTop;
    private String orgNameTop;

    /**
     * Depth counter kept in step with areaStack's size: ACTION_IN raises both by one, and a back
     * step removes one entry and lowers this by one.
     */
    private int orgLevel = 0;
    /**
     * Visited levels, oldest first; each entry's orgStr is the query handed to that level's
     * fragment.
     */
    ArrayList<AreaExtend> areaStack = new ArrayList<AreaExtend>();

    private static final int ACTION_OUT = 1;
    public static final int ACTION_IN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_data_center_rank);
        // With swipe-back off, leaving goes through backPressed, which steps up one level instead
        // of closing at once.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);

        // For an org id of 42 the top query is "type=registration&parentId=42&index=0".
        orgStrTop = "type=registration&parentId=" + user.getDataCenterOrgId() + "&index=0";
        orgNameTop = user.getDataCenterOrgName();
        setPageTitle(orgNameTop);

        OpenRankFragment(ACTION_IN, orgStrTop, orgNameTop);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        addRightButton(new ActionBarHost.ActionItem(getString(R.string.str_sign_in_explain), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DataCenterRankActivity.this, DataCenterExplainActivity.class);
                startActivity(intent);
            }
        }));
    }

    private void backPressed() {
        int size = areaStack.size();
        // Example: with a stack of [top, A, B] (size 3), A is reopened and B removed, leaving two
        // entries; with [top] alone (size 1), the activity finishes.
        if (size - 2 >= 0) {
            AreaExtend preArea = areaStack.get(size - 2);
            areaStack.remove(size - 1);
            OpenRankFragment(ACTION_OUT, preArea.orgStr,preArea.orgName.trim());
        } else {
            finish();
        }
    }

    // action 0代表下一级
    public void OpenRankFragment(int action, String orgStr, String orgName) {
        // An ACTION_OUT at depth 0 closes the activity instead of taking orgLevel below zero.
        if (orgLevel == 0 && action == ACTION_OUT) {
            finish();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            DataCenterRankFragment fragment = DataCenterRankFragment.newInstance(orgStr, orgName);
            FragmentTransaction transaction = manager.beginTransaction();
            // Only ACTION_IN touches areaStack; for ACTION_OUT, backPressed has already removed
            // the top entry.
            if (action == ACTION_IN) {
                areaStack.add(new AreaExtend(orgName, orgStr));
                orgLevel++;
                // Going deeper slides the new level in from the right, and going back slides it in
                // from the left.
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                orgLevel--;
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            }
            // Replacing without adding to the fragment back stack leaves areaStack as the only
            // record of visited levels.
            transaction.replace(R.id.lay_content, fragment);
            transaction.commit();
        }
    }

    public void setPageTitle(String orgName) {
        // The name is also kept in orgNamePrante; the title reads as "<orgName>-" followed by the
        // data query string.
        orgNamePrante = orgName;
        setTitle(orgName + "-" + getString(R.string.data_query));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed so it steps up one level rather than letting the default
            // handling finish the activity.
            backPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
