/*
 * Hosts the information square screen, where a radio group swaps a SquareFragment and a
 * ServiceFragment in one content container. A toolbar view shows the user's location organisation
 * name and opens an area selection dialog. Choosing an area updates that label and refreshes the
 * square fragment. The square fragment is shown first, and both fragments are created once and
 * reused on every switch.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Organization;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.common.task.DownloaderImageTask;
import com.aldelin.linkage.view.module.BaseMobileActivity;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;

/**
 * 信息广场
 */
public class SquareAndServiceActivity extends BaseMobileActivity {
    private View view_toolbar_select_area;
    private AreaSelectDialog areaSelectDialog;
    private SquareFragment squareFragment;
    private ServiceFragment serviceFragment;
    private RadioGroup radiogroup_square_service_toolbar_item_square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DownloaderImageTask(this);
        setContentView(R.layout.square_service_layout);
        setTitle("信息广场");
        radiogroup_square_service_toolbar_item_square = (RadioGroup)findViewById(R.id.radiogroup_square_service_toolbar_item_square);
        radiogroup_square_service_toolbar_item_square
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reads the checked id from the group and resolves the button through the
                        // activity's views; the fragments this switches between are assigned
                        // further down in onCreate.
                        int radioButtonId = group.getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton)findViewById(radioButtonId);
                        switch (rb.getId()) {
                            case R.id.square_service_toolbar_item_square:
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.square_service_content, squareFragment)
                                        .commit();
                                break;
                            case R.id.square_service_toolbar_item_service:
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.square_service_content, serviceFragment)
                                        .commit();
                                break;
                            default:
                                break;
                        }
                    }
                });
        // Built once with KEY_SQUARE_INFO; each replace reuses these same instances, so switching
        // back does not create a new fragment.
        squareFragment = new SquareFragment(SquareActivity.KEY_SQUARE_INFO);
        serviceFragment = new ServiceFragment();
        view_toolbar_select_area = LayoutInflater.from(this).inflate(
                R.layout.square_service_select_area, null);
        view_toolbar_select_area.findViewById(R.id.square_toolbar_select_area).setOnClickListener(
                headerViewClickListener);
        // The label is overwritten only when a location name is stored; otherwise the layout's own
        // text stays.
        UserPreferences userPreferences = new UserPreferences(getActivity());
        if (userPreferences.getUserLocationOrgName() != null) {
            ((TextView)view_toolbar_select_area
                    .findViewById(R.id.square_service_toolbar_item_loaction))
                    .setText(userPreferences.getUserLocationOrgName());
        }
        // Wrap-content parameters with right gravity place the area selector at the right end of
        // the toolbar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        getToolBar().addView(view_toolbar_select_area, layoutParams);
        // The square fragment is the initial content, matching the first radio case.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.square_service_content, squareFragment).commit();
        areaSelectDialog = new AreaSelectDialog(SquareAndServiceActivity.this);
        // After a selection only the square fragment is refreshed; the service fragment is left as
        // it is.
        areaSelectDialog.setOnAreaSelect(new AreaSelectDialog.OnAreaSelect() {

            @Override
            public void onAreaSelect(Organization dataSource) {
                ((TextView)view_toolbar_select_area
                        .findViewById(R.id.square_service_toolbar_item_loaction)).setText(dataSource
                        .getOrgName());
                squareFragment.refresh();
            }
        });
    }

    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click is
     * always accepted.
     */
    private long last_click;
    private View.OnClickListener headerViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click within 1000 ms of the last accepted one shows a tip and is dropped, and
            // dropped clicks do not restart the window: if a click is accepted at 5000, one at
            // 5800 is dropped and one at 6100 is accepted.
            if (System.currentTimeMillis() - last_click <= 1000) {
                ActivityUtils.showTip(R.string.e_quickclick, false);
                return;
            } else {
                last_click = System.currentTimeMillis();
            }
            int id = v.getId();
            switch (id) {
                // In this file the listener is attached only to the area selector, so the two tab
                // cases mirror the radio group's switching and also set each item's selected
                // state.
                case R.id.square_service_toolbar_item_square:
                    findViewById(R.id.square_service_toolbar_item_square).setSelected(true);
                    findViewById(R.id.square_service_toolbar_item_service).setSelected(false);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.square_service_content, squareFragment).commit();
                    break;
                case R.id.square_service_toolbar_item_service:
                    findViewById(R.id.square_service_toolbar_item_service).setSelected(true);
                    findViewById(R.id.square_service_toolbar_item_square).setSelected(false);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.square_service_content, serviceFragment).commit();
                    break;
                case R.id.square_toolbar_select_area:
                    // Any exception from showing the dialog is logged instead of ending the
                    // activity.
                    try {
                        areaSelectDialog.show();
                    } catch (Exception e) {
                        Debug.Log(e);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
