/*
 * Runs the phone-number sign-up screen: it collects number, SMS code, password, an optional extra
 * code and a city, county and street region, then registers the user and stores the session. The
 * region lives in one shared AreaSpecialEntity, filled either by a one-shot device location looked
 * up on the server or by a cascade of city, county and street dialogs whose picks come back
 * through OnOrganizationSelect. The SMS code request encrypts the number first and starts a
 * countdown on success. Registration needs a chosen street department number; if the reply carries
 * no sid, a password login follows before the screen finishes.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.api.response.AreaSpecialResponse;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.OrganizationListResponse;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.CoordinateConverter;
import com.aldelin.linkage.util.DesEncryptor;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.CountDownButton;
import com.aldelin.linkage.widget.OrganizationDialog;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.ArrayList;

public class RegisterActivity extends
		ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		OrganizationDialog.OnOrganizationSelectListener {

	private LocationClient mLocClient;
	/**
	 * Built with the activity and registered with the location client in startLocation.
	 */
	private LocationReceiver myListener = new LocationReceiver();

	private EditText mNumber;
	private EditText mAuthCode;
	private CountDownButton mCountDownButton;
	private EditText mPassword;
	private EditText mCode;
	private CheckBox mAgree;
	private Button mRegiste;

	private OrganizationDialog mChooseOrganizationDialog;

	/**
	 * Shared region state for both the location lookup and the dialogs; only streetdepartmentNo is
	 * sent at registration, and departmentNo doubles as the "region already known" flag in
	 * LocationReceiver.
	 */
	private AreaSpecialEntity mDepartmentParams;

	private TextView mTLocation;//当前位置显示

	private TextView mTCity;//显示当前城市
	private TextView mTArea;//显示当前县区
	private TextView mTStreet;//显示当前乡镇
	/**
	 * Unlike mTStreet, this is cleared to an empty string rather than set to the unknown text when
	 * no street is chosen.
	 */
	private TextView mRStreet;//显示当前乡镇(此项信息作为入参）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// Must exist before startLocation, because the location callback reads and fills it.
		mDepartmentParams = new AreaSpecialEntity();
		startLocation();
	}

	private void initView() {
		setTitle(R.string.register);
		mNumber = (EditText) findViewById(R.id.registe_number);
		mAuthCode = (EditText) findViewById(R.id.registe_authcode);
		mCountDownButton = (CountDownButton) findViewById(R.id.count_down_button);
		mPassword = (EditText) findViewById(R.id.registe_password);
		mCode = (EditText) findViewById(R.id.registe_code);
		mAgree = (CheckBox) findViewById(R.id.registe_agree);
		mRegiste = (Button) findViewById(R.id.registe);
		mRStreet = (TextView) findViewById(R.id.registe_street);
		mTLocation = (TextView) findViewById(R.id.registe_location);

		mTCity = (TextView) findViewById(R.id.city);
		mTArea = (TextView) findViewById(R.id.area);
		mTStreet = (TextView) findViewById(R.id.street);

		mTLocation.setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		findViewById(R.id.area_layout).setOnClickListener(this);
		findViewById(R.id.street_layout).setOnClickListener(this);
		findViewById(R.id.register_agreement).setOnClickListener(this);
		mRegiste.setOnClickListener(this);
		mAgree.setOnCheckedChangeListener(this);
		mCountDownButton.setOnClickListener(this);
		mNumber.addTextChangedListener(new PhoneTextWatcher());
		// Sets the initial countdown state for whatever the number field holds when the layout
		// loads.
		updateCountDownButton();
	}
	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Asks for GPS, bd09ll coordinates and an address; the listener converts the coordinates
		// before using them.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	private void updateLocationView() {
		if (TextUtils.isEmpty(mDepartmentParams.cityOrgName)) {
			mTCity.setText(R.string.unknow);
		} else {
			mTCity.setText(mDepartmentParams.cityOrgName);
		}
		// The county label is keyed on departmentNo but shows orgName, so a county is shown only
		// once its department number is set.
		if (TextUtils.isEmpty(mDepartmentParams.departmentNo)) {
			mTArea.setText(R.string.unknow);
		} else {
			mTArea.setText(mDepartmentParams.orgName);
		}
		if (TextUtils.isEmpty(mDepartmentParams.streetOrgName)) {
			mTStreet.setText(R.string.unknow);
			mRStreet.setText("");
		} else {
			mTStreet.setText(mDepartmentParams.streetOrgName);
			mRStreet.setText(mDepartmentParams.streetOrgName);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.city_layout:
			showCityDialog();
			break;
		case R.id.area_layout:
			showAreaDialog();
			break;
		case R.id.street_layout:
			showStreetDialog();
			break;
		case R.id.count_down_button:
			requestCode();
			break;
		case R.id.register_agreement:
			BrowserActivity.launch(this, "用户注册协议", "file:///android_asset/registeragreemen.html");
			break;
		case R.id.registe:
			register();
			break;
		}
	}

	@Override
	public void OnOrganizationSelect(Organization organization, Object obj) {
		// The second argument is the tag passed to showChooseDialog: null from the city list, the
		// current city name from the county list, the current county name from the street list.
		// For example, after picking city "A", the county dialog is tagged "A", so a pick there
		// equals cityOrgName and lands in the county branch.
		if (obj == null) {
			// 选择市，并重置区县、乡镇
			mDepartmentParams.cityOrgId = organization.id;
			mDepartmentParams.cityOrgName = organization.orgName;
			mDepartmentParams.cityDepartmentNo = organization.departmentNo;
			// Lower levels are zeroed so a stale county or street from another city cannot reach
			// registration; opening the county dialog next chains the pick.
			mDepartmentParams.orgId = 0;
			mDepartmentParams.orgName = null;
			mDepartmentParams.departmentNo = null;
			mDepartmentParams.streetOrgId = 0;
			mDepartmentParams.streetOrgName = null;
			mDepartmentParams.streetdepartmentNo = null;
			showAreaDialog();
		} else if (obj.equals(mDepartmentParams.cityOrgName)) {
			// 选择区县，并重置乡镇
			mDepartmentParams.orgId = organization.id;
			mDepartmentParams.orgName = organization.orgName;
			mDepartmentParams.departmentNo = organization.departmentNo;
			// Clearing the street forces a new street pick, since register() rejects an empty
			// streetdepartmentNo.
			mDepartmentParams.streetOrgId = 0;
			mDepartmentParams.streetOrgName = null;
			mDepartmentParams.streetdepartmentNo = null;
			showStreetDialog();
		} else {
			// 选择乡镇
			mDepartmentParams.streetOrgId = organization.id;
			mDepartmentParams.streetOrgName = organization.orgName;
			mDepartmentParams.streetdepartmentNo = organization.departmentNo;
		}
		updateLocationView();
	}

	@Override
	protected void onDestroy() {
		// Stopping here ends location callbacks that would otherwise reach a destroyed activity.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only enables the button; register() checks the box again before sending.
		mRegiste.setEnabled(isChecked);
	}

	/**
	 * Creates one dialog lazily and reuses it for all three levels; orgId is the current pick at
	 * that level, passed along with the list and tag.
	 */
	private void showChooseDialog(ArrayList<Organization> list, Object obj, long orgId) {
		if (mChooseOrganizationDialog == null) {
			mChooseOrganizationDialog = new OrganizationDialog(this, this);
		}
		mChooseOrganizationDialog.showOrganizations(list, obj, orgId);
	}

	private void showCityDialog() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		ApiClient.findCityOrganizations(this, new GatewayCallback<OrganizationListResponse>() {

			@Override
			public void onSuccess(OrganizationListResponse result) {
				if (result.isSuccess()) {
					ArrayList<Organization> module = result.response.getModule();
					// An empty or null list opens no dialog and shows no message.
					if (!CollectionUtils.isEmpty(module)) {
						showChooseDialog(module, null, mDepartmentParams.cityOrgId);
					}
				} else {
					toastIfResumed(result.getErrorMessage());
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				toastIfResumed(error.getErrorMessage());
			}
		});
	}

	private void showAreaDialog() {
		// With no city yet, the county step falls back to choosing a city first.
		if (mDepartmentParams.cityOrgId <= 0) {
			showCityDialog();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		ApiClient.findCountyOrganizations(this, mDepartmentParams.cityOrgId, new GatewayCallback<OrganizationListResponse>() {

			@Override
			public void onSuccess(OrganizationListResponse result) {
				if (result.isSuccess()) {
					ArrayList<Organization> module = result.response.getModule();
					if (!CollectionUtils.isEmpty(module)) {
						showChooseDialog(module, mDepartmentParams.cityOrgName, mDepartmentParams.orgId);
					}
				} else {
					toastIfResumed(result.getErrorMessage());
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				toastIfResumed(error.getErrorMessage());
			}
		});
	}

	private void showStreetDialog() {
		// With no county, this falls back to the county step, which may fall back again to the
		// city step.
		if (mDepartmentParams.orgId <= 0) {
			showAreaDialog();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		ApiClient.findStreetOrganizations(this, mDepartmentParams.orgId, new GatewayCallback<OrganizationListResponse>() {

			@Override
			public void onSuccess(OrganizationListResponse result) {
				if (result.isSuccess()) {
					ArrayList<Organization> module = result.response.getModule();
					if (!CollectionUtils.isEmpty(module)) {
						showChooseDialog(module, mDepartmentParams.orgName, mDepartmentParams.streetOrgId);
					}
				} else {
					toastIfResumed(result.getErrorMessage());
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				toastIfResumed(error.getErrorMessage());
			}
		});
	}

	private void requestCode() {
		String number = mNumber.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			toastIfResumed(R.string.login_empty_account);
			return;
		}
		// Only a minimum length is checked here; a 12-character entry passes.
		if (number.length() < 11) {
			toastIfResumed(R.string.login_error_account);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		String encodeNumber;
		try {
			// The number goes to the server encrypted; any encryption failure stops the request
			// with a generic error toast.
			encodeNumber = DesEncryptor.encrypt(number);
		} catch (Exception e) {
			toastIfResumed(R.string.unknow_error);
			return;
		}
		ApiClient.requestValidateCode(this, encodeNumber, true,
				new GatewayCallback<BooleanResponse>() {

					@Override
					public void onSuccess(BooleanResponse result) {
						// Both a successful call and a true module are needed before the 120-unit
						// countdown starts; anything else shows the server message.
						if (result.isSuccess() && result.response.getModule()) {
							toastIfResumed(R.string.msm_request_code);
							mCountDownButton.start(120);
						} else {
							toastIfResumed(result.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						toastIfResumed(error.getErrorMessage());
					}
				});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: number, SMS code (at least 6
	 * characters), password (at least 6 characters after trimming), agreement box, street region,
	 * then network. The extra code in mCode is optional and sent as typed.
	 */
	private void register() {
		final String number = mNumber.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String authCode = mAuthCode.getText().toString().trim();
		String code = mCode.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			toastIfResumed(R.string.login_empty_account);
			return;
		}
		if (number.length() < 11) {
			toastIfResumed(R.string.login_error_account);
			return;
		}
		if (TextUtils.isEmpty(authCode)) {
			toastIfResumed(R.string.msm_null_code);
			return;
		}
		if (authCode.length() < 6) {
			toastIfResumed(R.string.msm_null_error_code);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			toastIfResumed(R.string.login_empty_password);
			return;
		}
		if (password.length() < 6) {
			toastIfResumed(R.string.msm_null_error_pwd);
			return;
		}
		if(!mAgree.isChecked()){
			toastIfResumed("请阅读相关协议");
			return;
		}
		// Without a street department number the server has no region, whether the street came
		// from the dialog or the location lookup.
		if (TextUtils.isEmpty(mDepartmentParams.streetdepartmentNo)) {
			toastIfResumed("请选择所属区域");
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		// Kept so the callback can log in with the same plain password when no sid comes back.
		final String strPassword = password;
		ApiClient.registerUser(this, number, authCode, code, mDepartmentParams.streetdepartmentNo,
				StringUtils.encodePassword(new String[]{strPassword}), new GatewayCallback<UserBasicInfoResponse>() {

					@Override
					public void onSuccess(UserBasicInfoResponse result) {
						if (result.isSuccess()) {
							UserBasicInfo module = result.response.getModule();
							toastIfResumed(R.string.registe_success);
							// An empty sid means the reply holds no session, so a normal password
							// login is done; otherwise the returned user is saved directly and the
							// screen closes.
							if (TextUtils.isEmpty(module.sid)) {
								login(number, strPassword);
							} else {
								user.saveUser(module);
								finish();
							}
						} else {
							toastIfResumed(result.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMessage());
					}
				});
	}

	private void login(String number, String password) {
		// The password passes through the same encodePassword call used at registration.
		ApiClient.loginWithPassword(this, number, StringUtils.encodePassword(new String[]{password}), new GatewayCallback<UserBasicInfoResponse>() {

			@Override
			public void onSuccess(UserBasicInfoResponse result) {
				if (result.isSuccess()) {
					toastIfResumed(R.string.login_success);
					user.saveUser(result.response.getModule());
					finish();
				} else {
					toastIfResumed(result.getErrorMessage());
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				toastIfResumed(error.getErrorMessage());
			}
		});
	}

	/**
	 * Called from initView and after every edit of the number field. The button is selected when
	 * the number passes isMobile, is shorter than 11 characters, or a countdown is running; it is
	 * unselected only for an entry of 11 or more characters that isMobile rejects while no
	 * countdown runs.
	 */
	private void updateCountDownButton() {
		String phone = mNumber.getText().toString().trim();
		if (StringUtils.isMobile(phone) || phone.length() < 11
				|| mCountDownButton.isCounting()) {
			mCountDownButton.setSelected(true);
		} else {
			mCountDownButton.setSelected(false);
		}
	}

	class PhoneTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateCountDownButton();
		}
	}

	/**
	 * 实现定位回调监听
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix arriving after the activity starts finishing, or a null fix, is dropped.
			if (isFinishing() || location == null) {
				return;
			}
			// A set departmentNo means the region came from an earlier fix or a county chosen by
			// hand, so later fixes neither overwrite it nor call the server.
			if (!TextUtils.isEmpty(mDepartmentParams.departmentNo)) {// 只需要定位一次
				return;
			}
			// The client is stopped on the first usable fix and the location label hidden before
			// the lookup starts.
			mLocClient.stop();
			mTLocation.setVisibility(View.INVISIBLE);
			//坐标转换
			Gps gps = CoordinateConverter.bd09ToWgs84(location.getLatitude(),
					location.getLongitude());
			// The server takes WGS-84 longitude first, then latitude, converted from the bd09ll
			// fix.
			ApiClient.getRegisterAreaCapture(RegisterActivity.this, gps.getWgLon(),
					gps.getWgLat(), new GatewayCallback<AreaSpecialResponse>() {
						@Override
						public void onSuccess(AreaSpecialResponse response) {
							if (response.isSuccess()) {
								AreaSpecialEntity entity = response.response.getModule();
								// A successful reply with no entity leaves the region empty and
								// asks the user to choose it by hand.
								if (entity == null) {
									toastIfResumed("区域定位失败，请手工选择区域");
								} else {
									// Copying the whole entity replaces city, county and street at
									// once, then the labels are refreshed.
									mDepartmentParams.copyEntity(entity);
									updateLocationView();
								}
							} else {
								toastIfResumed(response.getErrorMessage());
							}
						}

						@Override
						public void onError(RequestError error) {
							super.onError(error);
							toastIfResumed(error.getErrorMessage());
						}
					});
		}

		public void handleLocation(BDLocation location) {

		}
	}

}
