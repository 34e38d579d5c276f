package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.AreaThemeLabel;
import com.aldelin.linkage.api.entity.Gps;
import com.aldelin.linkage.api.response.AreaSpecialResponse;
import com.aldelin.linkage.api.response.AreaThemeLabelResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CoordinateConverter;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * Picks the place of a clue around the user's location: the area the fix lies in (area capture),
 * an address the user may refine, and the themes of the place. Returned to AddClueActivity as
 * tag_location, tag_longitude, tag_latitude (bd09, as the location client gives them),
 * tag_department_no and tag_org_name of the area (compared there with the area shown), and
 * tag_theme_list once the themes are known.
 */
public class ChooseLocationActivity extends ActionBarActivity {
	private EditText mAddress;
	private TextView mAreaName;
	private LocationClient mLocClient;
	/**
	 * Kept in bd09; its coordinates are returned as they are, without conversion.
	 */
	private BDLocation mLocation;
	/**
	 * Non-null only for an area that has a department number; choose refuses to return while it is
	 * null.
	 */
	private AreaSpecialEntity mArea;
	/**
	 * Stays null if the themes could not be fetched, and then no theme list is returned.
	 */
	private AreaThemeLabel mAreaTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_location);
		setTitle("选择地点");
		mAddress = (EditText) findViewById(R.id.address);
		mAreaName = (TextView) findViewById(R.id.area_name);
		mActionBarHost.addIconActionButton(new ActionBarHost.ActionItem(getString(R.string.ok), 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choose();
					}
				}));
		judgeLocationPermission();
	}

	@Override
	protected void doLocationResult() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (!isFinishing() && location != null) {
					onLocation(location);
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for a single fix.
		option.setScanSpan(0);
		// The address is requested so showArea can prefill it with getAddrStr.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/** The area of the fix, then the themes of the place; both are asked in WGS84. */
	private void onLocation(BDLocation location) {
		mLocation = location;
		// The server is queried in WGS84, while the coordinates returned to the caller stay in
		// bd09.
		final Gps gps = CoordinateConverter.bd09ToWgs84(location.getLatitude(), location.getLongitude());
		ApiClient.getAreaCapture(this, gps.getWgLon(), gps.getWgLat(),
				new GatewayCallback<AreaSpecialResponse>() {
					@Override
					public void onSuccess(AreaSpecialResponse response) {
						if (isFinishing()) {
							return;
						}
						if (!response.isSuccess()) {
							toastIfResumed(response.getErrorMessage());
							return;
						}
						mArea = response.response.getModule();
						// An empty department number counts as outside every area, and mArea is
						// reset so choose refuses.
						if (mArea == null || TextUtils.isEmpty(mArea.departmentNo)) {
							mArea = null;
							toastIfResumed(R.string.choose_location_out_of_area);
							return;
						}
						findThemes(gps);
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMessage());
					}
				});
	}

	/** The area shows once the themes are known (or could not be had). */
	private void findThemes(Gps gps) {
		ApiClient.findThemeContentByPoint(this, gps.getWgLon(), gps.getWgLat(), 0,
				new GatewayCallback<AreaThemeLabelResponse>() {
					@Override
					public void onSuccess(AreaThemeLabelResponse response) {
						// A failed theme lookup is not reported; the area still shows.
						if (response.isSuccess()) {
							mAreaTheme = response.response.getModule();
						}
						showArea();
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						showArea();
					}
				});
	}

	private void showArea() {
		if (isFinishing()) {
			return;
		}
		mAreaName.setText(mArea.orgName);
		// An address the user has already typed is never overwritten.
		if (TextUtils.isEmpty(mAddress.getText())) {
			// The fallback joins the city and area names with no separator between them.
			mAddress.setText(!TextUtils.isEmpty(mLocation.getAddrStr()) ? mLocation.getAddrStr()
					: mArea.cityOrgName + mArea.orgName);
		}
	}

	private void choose() {
		String address = mAddress.getText().toString().trim();
		// mLocation is set before the area request, so a failed area request leaves only mArea
		// null.
		if (mLocation == null || mArea == null) {
			toastIfResumed(R.string.choose_location_failed);
		}
		else if (TextUtils.isEmpty(address)) {
			toastIfResumed(R.string.choose_location_empty);
		}
		else {
			Intent data = new Intent();
			data.putExtra("tag_location", address);
			data.putExtra("tag_longitude", mLocation.getLongitude());
			data.putExtra("tag_latitude", mLocation.getLatitude());
			data.putExtra("tag_department_no", mArea.departmentNo);
			data.putExtra("tag_org_name", mArea.orgName);
			// tag_theme_list is left out entirely when the themes are unknown.
			if (mAreaTheme != null && mAreaTheme.themeContentMobileVo != null) {
				data.putParcelableArrayListExtra("tag_theme_list", mAreaTheme.themeContentMobileVo);
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
