/*
 * Shows one location on a map. launch puts the latitude and longitude into the intent. onCreate
 * reads them, centres the map on that point at zoom 18 and places a fixed marker there. Swipe-back
 * is turned off for this page.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class MapActivity extends ActionBarActivity {

    private MapView mapView;
    private BaiduMap baiduMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // -100000 marks a missing extra. It lies outside every real latitude (-90 to 90) and
        // longitude (-180 to 180), so a genuine coordinate never matches it.
        double lat = getIntent().getDoubleExtra("lat", -100000);
        double lng = getIntent().getDoubleExtra("lng", -100000);
        if (lat == -100000 || lng == -100000) {
            finish();
        }

        setContentView(R.layout.activity_map);

        setTitle("位置");

        // 获取地图控件
        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();

        // Both the map centre and the marker use this one point.
        LatLng point = new LatLng(lat, lng);

        //构建地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18).build();
        //构建MapStatusUpdate用于更新地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //更改地图状态
        baiduMap.setMapStatus(mMapStatusUpdate);

        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .zIndex(1)
                .draggable(false);
        baiduMap.addOverlay(option);
    }


    public static void launch(Activity activity, double lat, double lng) {
        // The "lat" and "lng" keys must match the ones read in onCreate.
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);

        activity.startActivity(intent);

    }
}
