package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.AroundListFragment;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.ActionButton;
import com.aldelin.linkage.widget.PopupHelper;

/**
 * 周边线索：定位后列出附近的线索，可按处理状态筛选。
 */
public class AroundClueActivity extends ActionBarActivity implements View.OnClickListener {

    private LocationClient locationClient;
    private TextView mLocating;
    private ActionButton mFilterButton;
    private PopupWindow mPopup;
    private double longitude;
    private double latitude;
    private boolean located;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_clue);
        setTitle(R.string.around_title);
        mLocating = (TextView) findViewById(R.id.tv_locating);
        mFilterButton = addRightButton(new ActionBarHost.ActionItem(getString(R.string.popup_around_all), this));
        addRightButton(new ActionBarHost.ActionItem(getString(R.string.popup_around_help), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup = PopupHelper.showAroundHelp(AroundClueActivity.this, v, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopup.dismiss();
                    }
                });
            }
        }));
        // The list waits for the first fix; doLocationResult runs once the permission is answered.
        judgeLocationPermission();
    }

    @Override
    protected void doLocationResult() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || isFinishing()) {
                    return;
                }
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                located = true;
                mLocating.setVisibility(View.GONE);
                showList(-1);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // 间隔为0，只定位一次
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Replaces the list with one of the clues in the given state (-1 = all) around the fix.
     */
    private void showList(int state) {
        AroundListFragment fragment = new AroundListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("progress_state", state);
        bundle.putDouble("progress_x", longitude);
        bundle.putDouble("progress_y", latitude);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_around, fragment).commitAllowingStateLoss();
    }

    /**
     * The filter button opens the state menu; a pick in the menu lists the clues in that state.
     * The menu names the states in the order of Information's state codes (新增 0, 受理 1), then
     * 处理 (已处理, 3) and 诉讼 (the remaining code, 2).
     */
    @Override
    public void onClick(View v) {
        int state;
        switch (v.getId()) {
            case R.id.tv_all:
                state = -1;
                break;
            case R.id.tv_increased:
                state = 0;
                break;
            case R.id.tv_accept:
                state = 1;
                break;
            case R.id.tv_manage:
                state = 3;
                break;
            case R.id.tv_lawsuit:
                state = 2;
                break;
            default:
                mPopup = PopupHelper.showAroundFilterMenu(this, v, this);
                return;
        }
        mPopup.dismiss();
        mFilterButton.setText(((TextView) v).getText());
        if (located) {
            showList(state);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        super.onDestroy();
    }
}
