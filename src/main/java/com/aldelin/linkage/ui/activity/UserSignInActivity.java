/*
 * Shows a Baidu map centred on the device's position, lets the user sign in at that position, and
 * lists their past sign-ins page by page. initBaidMap starts a LocationClient that reports about
 * once a second to MyLocationListener. The listener stores the latest coordinates, address and
 * MyLocationData in fields and draws them on the map. doSign reads those fields, sends both Baidu
 * and WGS84 coordinates, and calls refreshData on success so the history list reloads. The list
 * itself goes through BaseListActivity via loadData, loadPublicPageData and handleData, and the
 * lifecycle methods forward to MapView and stop the location client.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.UserSignListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Gps;
import com.aldelin.linkage.api.entity.HistorySignEntity;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.HistorySignPageResponse;
import com.aldelin.linkage.util.CoordinateConverter;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.ArrayList;

public class UserSignInActivity extends BaseListActivity<HistorySignEntity> implements View.OnClickListener {

    /**
     * Built in initBaidMap with the application context and stopped first thing in onDestroy.
     */
    private LocationClient mLocClient;
    /**
     * Held per activity instance; onDestroy nulls it, which also makes any later
     * location callback return early.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView addressText;
    /**
     * Inner-class instance, so each fix it receives writes straight into this activity's location
     * fields.
     */
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Stays true until the first fix arrives; only that fix animates the camera, and later fixes
     * move just the marker and address bubble.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    /**
     * Null until the first fix; doSign treats null as "no location yet" and refuses to send.
     */
    private MyLocationData locData = null;
    /**
     * Kept in bd09ll as requested in initBaidMap; doSign sends them as they are and also converts
     * them to WGS84.
     */
    private double latitude, longitude;// 纬度,经度
    /**
     * Taken from the latest fix and sent as the sign-in address.
     */
    private String selectAddress;// 当前位置的地址
    private ArrayList<HistorySignEntity> mHistoryList;

    /**
     * True while an addUserPosition request is in flight; doSign rejects taps until a callback
     * clears it.
     */
    private boolean mSendingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        setTitle(getString(R.string.user_location));
        needSession();
        initActionBar();
        initBaidMap();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_sign_in;
    }

    @Override
    protected BaseQuickAdapter<HistorySignEntity, BaseViewHolder> initAdapter() {

        mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);

        // Built over the base class's mDataList, so rows that handleData puts there are what the
        // adapter shows.
        return new UserSignListAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        // page and pageSize are kept by the base class, which decides which page is being loaded.
        loadPublicPageData(page, pageSize);
    }

    private void initActionBar() {
        // Text-only action button (icon resource 0) that takes the same doSign path as a right_btn
        // click.
        ActionBarHost.ActionItem bookmarkAction = new ActionBarHost.ActionItem(getString(R.string.user_sign_authentication), 0, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doSign();
            }
        });
        mActionBarHost.addIconActionButton(bookmarkAction);
    }

    private void initBaidMap() {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        // Registered before start(), so every fix, including the first, reaches
        // MyLocationListener.
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll is Baidu's latitude/longitude system, the one the map draws in, so fixes can be
        // shown without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Scan span of 1000 ms gives a fix about every second until onDestroy stops the client.
        option.setScanSpan(1000);
        // Without this, getAddrStr in onReceiveLocation would carry no address.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 加载历史签到数据
     */
    private void loadPublicPageData(int page, int pageSize) {
        ApiClient.findUserPositions(this, user.getId(), page, pageSize, new GatewayCallback<HistorySignPageResponse>() {
            @Override
            public void onSuccess(HistorySignPageResponse response) {
                // Late responses are dropped once the activity is finishing.
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        onDataSuccess(response);
                    } else {
                        // A server-side failure only shows a toast; the list is left as it was.
                        toastIfResumed(response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                // Network failure reaches the base list as null data plus the error.
                handleData(null, error);
            }
        });
    }

    /**
     * Passes either the page rows or the error info into the base class's handleData.
     */
    private void onDataSuccess(HistorySignPageResponse response) {
        if (response.isSuccess()) {
            handleData(response.response.getModule().rows, null);
        } else {
            handleData(null, response.errorInfo);
        }
    }

    /**
     * 点击签到
     */
    public void doSign() {
        // Checks run in order (location, busy flag, network), and the first one that fails shows a
        // toast and nothing is sent.
        if (locData == null) {
            toastIfResumed("定位失败，请确保当前打开GPS.");
        } else if (mSendingData) {
            toastIfResumed(R.string.errcode_have_accessing);
        } else if (!NetworkUtils.isNetworkAvailable(UserSignInActivity.this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // Set before the request goes out, so taps while it is pending hit the busy branch.
            mSendingData = true;
            // 转换为WGS84经纬度
            Gps markerLatLng = CoordinateConverter.toWgs84(latitude, longitude);
            // The Baidu pair is passed longitude first and then latitude, followed by the
            // converted WGS84 pair in the same order.
            ApiClient.addUserPosition(this, user.getId(), user.getMobile(), selectAddress, user.getPcUserId(), longitude, latitude, markerLatLng.getWgLon(), markerLatLng.getWgLat(), new GatewayCallback<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (!isFinishing()) {
                        // Counts as a sign-in only when the call succeeds and the module flag is
                        // true.
                        if (response.isSuccess() && response.response.getModule()) {
                            // Reloads the history so the new sign-in appears in the list.
                            refreshData();
                            toastIfResumed("签到成功");
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                        // Clearing the flag lets the next tap send again.
                        mSendingData = false;
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    toastIfResumed(error.getErrorMessage());
                    mSendingData = false;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_btn:
                doSign();
                break;
        }
    }

    /**
     * Receives a fix about every second while the client runs.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null)
                return;
            // Accuracy circle comes from the fix radius, while direction is fixed at 100 whatever
            // the heading.
            locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            selectAddress = location.getAddrStr();
            // A fresh TextView is built on each fix and used as the info window content showing
            // the current address.
            addressText = new TextView(UserSignInActivity.this);
            addressText.setBackgroundResource(R.drawable.location_tips);
            addressText.setTextColor(getResources().getColor(R.color.red));
            addressText.setText(selectAddress);
            mBaiduMap.showInfoWindow(new InfoWindow(addressText, ll, 0));
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom level 18 is used only for this one-time centring.
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        public void ignoreLocation(BDLocation location) {
        }
    }

    @Override
    public void onPause() {
        // MapView needs the activity's pause and resume forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mBaiduMap = null;
        mMapView = null;
        super.onDestroy();
    }
}
