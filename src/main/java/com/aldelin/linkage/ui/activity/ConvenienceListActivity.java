/*
 * Shows convenience services in a four-column grid, combining a server-fetched list with the
 * device's location. onCreate starts the service request and a location request, and both
 * callbacks work on the shared list mConvenienceVo. The first non-null fix stops the client and
 * builds the adapter over that list with the fix's longitude and latitude. The request fills the
 * list in place, adds two fixed entries and refreshes the adapter if it already exists, so the
 * grid ends up with the full list whichever callback comes first.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ConvenienceItemsAdapters;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ConvenienceVo;
import com.aldelin.linkage.api.response.ConvenienceListResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.DividerGridItemDecoration;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.ArrayList;

public class ConvenienceListActivity extends ActionBarActivity {
    private static final long SOURCEKINDS = 1L;

    /**
     * Longitude and latitude of the first fix, handed to the adapter.
     */
    private double nb_x;
    private double nb_y;
    private LocationClient mLocClient;

    private RecyclerView recyclerview;
    private ArrayList<ConvenienceVo> mConvenienceVo;
    private ConvenienceItemsAdapters adapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience_service);
        recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.addItemDecoration(new DividerGridItemDecoration(this));
        mConvenienceVo = new ArrayList<>();
        setTitle(R.string.module_service);
        // Both calls are asynchronous, so the adapter may be built before or after the list is
        // filled; the refresh in initComponent covers the case where the adapter comes first.
        getTitleUrl();
        startLocation();
    }

    private void startLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    // Stopping on the first fix means the adapter is built once; null fixes are
                    // ignored and the client keeps running.
                    stopLocation();
                    nb_x = location.getLongitude();
                    nb_y = location.getLatitude();
                    // The adapter is bound to mConvenienceVo, which the request fills in place.
                    adapters = new ConvenienceItemsAdapters(ConvenienceListActivity.this, mConvenienceVo, nb_x, nb_y);
                    recyclerview.setAdapter(adapters);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void stopLocation() {
        // Guards against stopping twice, since both the first fix and onDestroy call this.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    private long mResumeTime;

    @Override
    public void onResume() {
        super.onResume();
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the foreground time since the last onResume in milliseconds, cast to int;
        // resuming 4500 ms before pausing sends 4500.
        AnalyticsUtil.trackEventValue(this, "EVENT_CALC_SERVICE", (int) (System.currentTimeMillis() - mResumeTime));
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    private void getTitleUrl() {
        ApiClient.findConvenienceServices(this, new GatewayCallback<ConvenienceListResponse>() {
            @Override
            public void onSuccess(ConvenienceListResponse result) {
                if (!isFinishing()) {
                    if (result.isSuccess()) {
                        // Fills the list in place: an adapter built on an earlier location fix
                        // shows this same list object.
                        mConvenienceVo.addAll(result.response.getModule());
                    } else {
                        // A failed result adds no server items, but initComponent below still adds
                        // the two fixed entries.
                        toastIfResumed(result.getErrorMessage());
                    }
                    //调用便民电话和新闻资讯
                    initComponent();
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMessage());
                // A request error also adds the two fixed entries, so the grid still shows them.
                initComponent();
            }
        });
    }

    /**
     * Wraps the list with two local entries marked by negative ids, -1 first and -2 last, then
     * refreshes the adapter if a fix has already built it; otherwise the adapter built later picks
     * up the full list.
     */
    private void initComponent() {
        //便民电话
        ConvenienceVo phoneConvenienceVo = new ConvenienceVo();
        phoneConvenienceVo.id = -1L;
        phoneConvenienceVo.title = "便民电话";
        mConvenienceVo.add(0, phoneConvenienceVo);
        //新闻资讯
        ConvenienceVo newsConvenienceVo = new ConvenienceVo();
        newsConvenienceVo.id = -2L;
        newsConvenienceVo.title = "新闻资讯";
        // The size is read after the insert at index 0, so this appends: with 5 server items the
        // phone entry sits at index 0 and the news entry at index 6, 7 entries in total.
        mConvenienceVo.add(mConvenienceVo.size(), newsConvenienceVo);
        if (adapters != null) {
            adapters.notifyDataSetChanged();
        }
    }

}
