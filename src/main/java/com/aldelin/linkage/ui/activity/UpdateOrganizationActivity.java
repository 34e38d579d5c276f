/*
 * Lets the user pick a city, a county (area) and a street organization, then saves the street
 * department number to their profile. The selection lives in mDepartmentParams. It is seeded from
 * the session user when they already have a street; otherwise a single Baidu location fix is sent
 * to the server, which maps it to an area. Tapping a row fetches that level's list and shows it in
 * one shared OrganizationDialog. Choosing an item clears all lower levels and opens the next
 * level's dialog, so a city pick walks through area and street. updateLocationView redraws the
 * rows after every change, and save sends only the street number.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.Gps;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.api.response.AreaSpecialResponse;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.OrganizationListResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.CoordinateConverter;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.OrganizationDialog;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.ArrayList;

public class UpdateOrganizationActivity extends ActionBarActivity implements View.OnClickListener, OrganizationDialog.OnOrganizationSelectListener {
	/**
	 * Working selection across three levels; an id of 0 or an empty number means that level is
	 * unset. The dialog callbacks, the location result and save all read and write it.
	 */
	private AreaSpecialEntity mDepartmentParams;
	private TextView mTArea;
	private TextView mTStreet;
	private TextView mRStreet;
	private TextView mTCity;
	private TextView mTLocation;
	private LocationClient mLocClient;
	private OrganizationDialog mChooseOrganizationDialog;
	/**
	 * Guards save against a second update while one is in flight; both callbacks clear it.
	 */
	private boolean mSendingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_organization);
		needSession();
		setTitle(R.string.update_organization);
		initActionBar();
		initView();
		mDepartmentParams = new AreaSpecialEntity();
		// A user without a street number has no saved organization, so a location fix is used to
		// suggest one. Otherwise all three levels are copied from the session user and the
		// location label is hidden.
		if (TextUtils.isEmpty(user.getStreetdepartmentNo())) {
			startLocation();
		} else {
			mTLocation.setVisibility(View.INVISIBLE);
			mDepartmentParams.cityOrgId = user.getCityOrgId();
			mDepartmentParams.cityOrgName = user.getCityOrgName();
			mDepartmentParams.cityDepartmentNo = user.getCityDepartmentNo();
			mDepartmentParams.orgId = user.getOrgId();
			mDepartmentParams.orgName = user.getOrgName();
			mDepartmentParams.departmentNo = user.getDepartmentNo();
			mDepartmentParams.streetOrgId = user.getStreetOrgId();
			mDepartmentParams.streetOrgName = user.getStreetOrgName();
			mDepartmentParams.streetdepartmentNo = user.getStreetdepartmentNo();
		}
		// Runs in both branches; while a fix is pending, the rows show the unknown text.
		updateLocationView();
	}

	private void initActionBar() {
		final ActionBarHost.ActionItem item = new ActionBarHost.ActionItem(
				getString(R.string.save), 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
					}
				});
		mActionBarHost.addIconActionButton(item);
	}

	private void initView() {
		mRStreet = (TextView) findViewById(R.id.registe_street);
		mTLocation = (TextView) findViewById(R.id.registe_location);
		mTCity = (TextView) findViewById(R.id.city);
		mTArea = (TextView) findViewById(R.id.area);
		mTStreet = (TextView) findViewById(R.id.street);

		mTLocation.setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		findViewById(R.id.area_layout).setOnClickListener(this);
		findViewById(R.id.street_layout).setOnClickListener(this);
	}

	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for Baidu coordinates, which the receiver converts to WGS84 before calling
		// the server. A scan span of 0 asks for a single fix, and address data is requested as
		// well.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void updateLocationView() {
		// Each row shows the unknown string when its level is unset. The area row is tested on
		// departmentNo but displays orgName.
		if (TextUtils.isEmpty(mDepartmentParams.cityOrgName)) {
			mTCity.setText(R.string.unknow);
		} else {
			mTCity.setText(mDepartmentParams.cityOrgName);
		}
		if (TextUtils.isEmpty(mDepartmentParams.departmentNo)) {
			mTArea.setText(R.string.unknow);
		} else {
			mTArea.setText(mDepartmentParams.orgName);
		}
		// The registe_street label mirrors the street name and is blanked, rather than given the
		// unknown string, when no street is set.
		if (TextUtils.isEmpty(mDepartmentParams.streetOrgName)) {
			mTStreet.setText(R.string.unknow);
			mRStreet.setText("");
		} else {
			mTStreet.setText(mDepartmentParams.streetOrgName);
			mRStreet.setText(mDepartmentParams.streetOrgName);
		}
	}

	@Override
	public void onClick(View v) {
		// The location label is also wired to this listener but has no case here, so its taps fall
		// to default and do nothing.
		switch (v.getId()) {
		case R.id.city_layout:
			showCityDialog();
			break;
		case R.id.area_layout:
			showAreaDialog();
			break;
		case R.id.street_layout:
			showStreetDialog();
			break;
		default:
			break;
		}

	}

	@Override
	public void OnOrganizationSelect(Organization organization, Object where) {
		if (where == null) {
			mDepartmentParams.cityOrgId = organization.id;
			mDepartmentParams.cityOrgName = organization.orgName;
			mDepartmentParams.cityDepartmentNo = organization.departmentNo;
			mDepartmentParams.orgId = 0;
			mDepartmentParams.orgName = null;
			mDepartmentParams.departmentNo = null;
			mDepartmentParams.streetOrgId = 0;
			mDepartmentParams.streetOrgName = null;
			mDepartmentParams.streetdepartmentNo = null;
			showAreaDialog();
		} else if (where.equals(mDepartmentParams.cityOrgName)) {
			mDepartmentParams.orgId = organization.id;
			mDepartmentParams.orgName = organization.orgName;
			mDepartmentParams.departmentNo = organization.departmentNo;
			mDepartmentParams.streetOrgId = 0;
			mDepartmentParams.streetOrgName = null;
			mDepartmentParams.streetdepartmentNo = null;
			showStreetDialog();
		} else {
			mDepartmentParams.streetOrgId = organization.id;
			mDepartmentParams.streetOrgName = organization.orgName;
			mDepartmentParams.streetdepartmentNo = organization.departmentNo;
		}
		// Redraws after any level changes, including the cleared lower levels.
		updateLocationView();
	}

	@Override
	protected void onDestroy() {
		// Stops the client only if it was created and is still running.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 实现实位回调监听
	 */
	public class LocationReceiver implements BDLocationListener {

		/**
		 * Drops the result if the activity is finishing, the fix is null, or an area is already
		 * set, so a manual pick or an earlier result is not overwritten. Otherwise it stops the
		 * client so no further fixes arrive, and asks the server for the area at this point.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (isFinishing()) {
				return;
			}
			if (location == null || !TextUtils.isEmpty(mDepartmentParams.departmentNo)) {
				return;
			}

			// 停止定位服务
			mLocClient.stop();
			mTLocation.setVisibility(View.INVISIBLE);
			// The fix is in bd09 per the client option; the server call takes WGS84 longitude
			// first, then latitude.
			Gps coor = CoordinateConverter.bd09ToWgs84(location.getLatitude(), location.getLongitude());
			ApiClient.getRegisterAreaCapture(UpdateOrganizationActivity.this,
					coor.getWgLon(), coor.getWgLat(), new GatewayCallback<AreaSpecialResponse>() {
						@Override
						public void onSuccess(AreaSpecialResponse content) {
							if (content.isSuccess()) {
								AreaSpecialEntity area = content.response.getModule();
								// A successful reply with no module means the point matched no
								// area; the user is told to choose by hand, and the rows stay
								// unknown.
								if (area == null) {
									toastIfResumed("区域定位失败，请手工选择区域");
								} else {
									// Fills all three levels at once from the server result.
									mDepartmentParams.copyEntity(area);
									updateLocationView();
								}
							}else
								toastIfResumed(content.getErrorMessage());

						}
						@Override
						public void onError(RequestError error) {
							super.onError(error);
							toastIfResumed(error.getErrorMessage());
						}
					});
		}

		public void onLocation(BDLocation location) {
		}
	}

	/**
	 * Initialised with the instance, so it exists before onCreate registers it in startLocation.
	 */
	private LocationReceiver myListener = new LocationReceiver();

	/**
	 * Created on first use and reused afterwards; this activity serves as both its context and its
	 * select listener. current is the id of the presently chosen item at that level.
	 */
	private void showChooseDialog(ArrayList<Organization> organizations, Object where, long current) {
		if (mChooseOrganizationDialog == null) {
			mChooseOrganizationDialog = new OrganizationDialog(this, this);
		}
		mChooseOrganizationDialog.showOrganizations(organizations, where, current);

	}

	private void showCityDialog() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
		} else {
			ApiClient.findCityOrganizations(this, new GatewayCallback<OrganizationListResponse>() {
				@Override
				public void onSuccess(OrganizationListResponse content) {
					if (content.isSuccess()) {
						ArrayList<Organization> organizations = content.response.getModule();
						// An empty or missing list shows no dialog and no message.
						if (!CollectionUtils.isEmpty(organizations)) {
							showChooseDialog(organizations, null, mDepartmentParams.cityOrgId);
						}
					} else {
						toastIfResumed(content.getErrorMessage());
					}
				}

				@Override
				public void onError(RequestError error) {
					super.onError(error);
					toastIfResumed(error.getErrorMessage());
				}
			});
		}
	}

	private void showAreaDialog() {
		// An area list cannot be fetched without a city, so this falls back to the city dialog;
		// once a city is picked, OnOrganizationSelect opens the area dialog.
		if (mDepartmentParams.cityOrgId <= 0) {
			showCityDialog();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
		} else {
			ApiClient.findCountyOrganizations(this, mDepartmentParams.cityOrgId,
					new GatewayCallback<OrganizationListResponse>() {
						@Override
						public void onSuccess(OrganizationListResponse content) {
							if (content.isSuccess()) {
								ArrayList<Organization> organizations = content.response.getModule();
								if (!CollectionUtils.isEmpty(organizations)) {
									showChooseDialog(organizations, mDepartmentParams.cityOrgName, mDepartmentParams.orgId);
								}
							} else {
								toastIfResumed(content.getErrorMessage());
							}
						}

						@Override
						public void onError(RequestError error) {
							super.onError(error);
							toastIfResumed(error.getErrorMessage());
						}
					});
		}
	}

	private void showStreetDialog() {
		// The same fallback one level up: with no area, showAreaDialog runs, which may in turn
		// fall back to the city dialog.
		if (mDepartmentParams.orgId <= 0) {
			showAreaDialog();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
		} else {
			ApiClient.findStreetOrganizations(this, mDepartmentParams.orgId,
					new GatewayCallback<OrganizationListResponse>() {
						@Override
						public void onSuccess(OrganizationListResponse content) {
							if (content.isSuccess()) {
								ArrayList<Organization> organizations = content.response.getModule();
								if (!CollectionUtils.isEmpty(organizations)) {
									showChooseDialog(organizations, mDepartmentParams.orgName, mDepartmentParams.streetOrgId);
								}
							} else {
								toastIfResumed(content.getErrorMessage());
							}
						}

						@Override
						public void onError(RequestError error) {
							super.onError(error);
							toastIfResumed(error.getErrorMessage());
						}
					});
		}
	}

	private void save() {
		// The order matters: a missing street blocks the save, and an unchanged street just closes
		// the screen; the network and in-flight checks run only after that.
		if(TextUtils.isEmpty(mDepartmentParams.streetdepartmentNo)) {
			toastIfResumed("请选择所属区域");
		} else if(mDepartmentParams.streetdepartmentNo.equals(user.getStreetdepartmentNo())) {
			finish();
		} else if(!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
		} else if(mSendingData) {
			toastIfResumed(R.string.errcode_have_accessing);
		} else {
			mSendingData = true;
			// The callback uses this separate entity rather than mDepartmentParams, so what it
			// stores on success comes from the selection as it stood when the request was sent.
			final AreaSpecialEntity area = new AreaSpecialEntity();
			area.copyEntity(mDepartmentParams);
			// Only the street department number goes to the server; all other profile arguments
			// are null.
			ApiClient.updateUserProfile(this, user.getId(), 
					null, null, null, 
					null, null, area.streetdepartmentNo, null, null, 
					new GatewayCallback<BooleanResponse>() {
						@Override
						public void onSuccess(BooleanResponse content) {
							if(content.isSuccess() && content.response.getModule()) {
								// The session user takes all three levels from the snapshot only
								// after the server confirms.
								user.updateOrganization(area);
								toastIfResumed(R.string.update_data_success);
								finish();
							} else {
								toastIfResumed(content.getErrorMessage());
							}
							mSendingData = false;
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

}
