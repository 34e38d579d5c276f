/*
 * Collects a grid-participant application (name, gender, ID card number, address and a city → area
 * → street organization choice), checks it and submits it through ApiClient.addGridParticipant.
 * The user's mobile number is only displayed, and it also keys the local copy of the form. Only
 * after the server reports success is the form saved to SharedPreferences and
 * GridApplyResultActivity opened. Launched with unSubmit true, the activity reloads the saved form
 * whose mobile matches the current user. All three location levels live in the shared
 * mDepartmentParams: picking a higher level clears the levels below it and opens the next level's
 * dialog, and each level's list is fetched from the network when its dialog is requested.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.GridApply;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.OrganizationListResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.IdCardUtils;
import com.aldelin.linkage.widget.GenderDialog;
import com.aldelin.linkage.widget.OrganizationDialog;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GridApplyActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener,
		GenderDialog.OnGenderSelectListener, OrganizationDialog.OnOrganizationSelectListener {

	/**
	 * unSubmit travels as the "submit_type" extra; true asks the new screen to restore the
	 * previously saved form.
	 */
	public static void launch(Activity activity, boolean unSubmit) {
		Intent intent = new Intent(activity, GridApplyActivity.class);
		intent.putExtra("submit_type", unSubmit);
		activity.startActivity(intent);
	}

	/**
	 * A missing extra reads as false, which leaves the form blank.
	 */
	private void processIntent(Intent intent) {
		unSubmit = intent.getBooleanExtra("submit_type", false);
	}

	private EditText etName;
	private ImageView ivNameClose;
	private TextView tvGender;
	private EditText etIdCard;
	private ImageView ivIdCardClose;
	private EditText etAddress;
	private ImageView ivAddressClose;
	private TextView tvPhoneNumber;
	private TextView tvCity;
	private TextView tvArea;
	private TextView tvStreet;
	/**
	 * Starts as an empty record so that apply() can fill it even when nothing was restored.
	 * loadData may replace it with a saved record.
	 */
	private GridApply mGridApply = new GridApply();
	/**
	 * Holds the id, name and department number chosen for each of the three levels. An id of 0 or
	 * a null name means that level is unset.
	 */
	private AreaSpecialEntity mDepartmentParams;

	private GenderDialog mChooseGenderDialog;
	private OrganizationDialog mChooseOrganizationDialog;

	private boolean unSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session is required before initView, which reads user.getMobile().
		needSession();
		processIntent(getIntent());
		setContentView(R.layout.activity_grid_apply);
		setTitle(R.string.apply_participant);
		initView();
		loadData();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.apply_name);
		ivNameClose = (ImageView) findViewById(R.id.iv_name_close);

		tvGender = (TextView) findViewById(R.id.apply_gender);

		etIdCard = (EditText) findViewById(R.id.apply_id_card);
		ivIdCardClose = (ImageView) findViewById(R.id.iv_id_card_close);

		etAddress = (EditText) findViewById(R.id.apply_address);
		ivAddressClose = (ImageView) findViewById(R.id.iv_address_close);

		tvPhoneNumber = (TextView) findViewById(R.id.apply_phone_number);

		tvCity = (TextView) findViewById(R.id.city);
		tvArea = (TextView) findViewById(R.id.area);
		tvStreet = (TextView) findViewById(R.id.street);

		etName.addTextChangedListener(this);
		etIdCard.addTextChangedListener(this);
		etAddress.addTextChangedListener(this);

		ivNameClose.setOnClickListener(this);
		ivIdCardClose.setOnClickListener(this);
		ivAddressClose.setOnClickListener(this);

		tvGender.setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		findViewById(R.id.area_layout).setOnClickListener(this);
		findViewById(R.id.street_layout).setOnClickListener(this);
		findViewById(R.id.apply_confirm).setOnClickListener(this);
		tvPhoneNumber.setText(user.getMobile());
	}

	/**
	 * A fresh AreaSpecialEntity is created first, so the dialogs can write into it even when no
	 * saved data exists or unSubmit is false. Those two cases return before initData and leave
	 * only the phone number filled.
	 */
	private void loadData() {
		mDepartmentParams = new AreaSpecialEntity();
		if (unSubmit) {
			List<GridApply> factLists = loadSharedPreferences();
			if (CollectionUtils.isEmpty(factLists)) {
				return;
			}
			// Only the first saved entry whose mobile equals the current user's is restored. If
			// none matches, mGridApply stays empty and initData writes empty values.
			for (GridApply geaApply : factLists) {
				if (user.getMobile().equals(geaApply.mobile)) {
					mGridApply = geaApply;
					break;
				}
			}
			// Older saved entries may lack location data. In that case the fresh empty entity is
			// kept rather than set to null.
			if (mGridApply.departmentParams != null) {
				mDepartmentParams = mGridApply.departmentParams;
			}
		} else {
			return;
		}
		initData();
	}

	private void initData() {
		if (mGridApply != null) {
			etName.setText(mGridApply.name);
			tvGender.setText(mGridApply.gender);
			etIdCard.setText(mGridApply.idCard);
			etAddress.setText(mGridApply.address);

			updateLocationView();
		}
	}

	@Override
	public void onOrganizationSelect(String gender) {
		tvGender.setText(gender);
	}


	/**
	 * Each level falls back to its default prompt string when its value is unset. The area row
	 * checks departmentNo but displays orgName.
	 */
	private void updateLocationView() {
		if (mDepartmentParams == null || TextUtils.isEmpty(mDepartmentParams.cityOrgName)) {
			tvCity.setText(R.string.apply_default_street);
		} else {
			tvCity.setText(mDepartmentParams.cityOrgName);
		}
		if (mDepartmentParams == null || TextUtils.isEmpty(mDepartmentParams.departmentNo)) {
			tvArea.setText(R.string.apply_default_community);
		} else {
			tvArea.setText(mDepartmentParams.orgName);
		}
		if (mDepartmentParams == null || TextUtils.isEmpty(mDepartmentParams.streetOrgName)) {
			tvStreet.setText(R.string.apply_default_grid);
		} else {
			tvStreet.setText(mDepartmentParams.streetOrgName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_name_close:
			etName.setText("");
			ivNameClose.setVisibility(View.GONE);
			break;

		case R.id.apply_gender:
			showChooseGenderDialog();
			break;

		case R.id.iv_id_card_close:
			etIdCard.setText("");
			ivIdCardClose.setVisibility(View.GONE);
			break;

		case R.id.iv_address_close:
			etAddress.setText("");
			ivAddressClose.setVisibility(View.GONE);
			break;

		case R.id.city_layout:
			showCityDialog();
			break;
		case R.id.area_layout:
			showAreaDialog();
			break;
		case R.id.street_layout:
			showStreetDialog();
			break;
		case R.id.apply_confirm:
			apply();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the dialog once and reuses it. Passing the current text lets the dialog preselect
	 * it, and an empty string means nothing is preselected.
	 */
	private void showChooseGenderDialog() {
		if (mChooseGenderDialog == null) {
			mChooseGenderDialog = new GenderDialog(this, this);
		}
		if (!TextUtils.isEmpty(tvGender.getText())) {
			mChooseGenderDialog.showWithGender(tvGender.getText().toString());
		} else {
			mChooseGenderDialog.showWithGender("");
		}
	}

	@Override
	public void OnOrganizationSelect(Organization organization, Object parentName) {
		if (parentName == null) {
			mDepartmentParams.cityOrgId = organization.id;
			mDepartmentParams.cityOrgName = organization.orgName;
			mDepartmentParams.cityDepartmentNo = organization.departmentNo;
			//清空下面的数据
			mDepartmentParams.orgId = 0;
			mDepartmentParams.orgName = null;
			mDepartmentParams.departmentNo = null;
			mDepartmentParams.streetOrgId = 0;
			mDepartmentParams.streetOrgName = null;
			mDepartmentParams.streetdepartmentNo = null;
			// Chains straight into the next level's dialog, so one city tap leads through area to
			// street.
			showAreaDialog();
		} else if (parentName.equals(mDepartmentParams.cityOrgName)) {
			mDepartmentParams.orgId = organization.id;
			mDepartmentParams.orgName = organization.orgName;
			mDepartmentParams.departmentNo = organization.departmentNo;
			//清空下面的数据
			mDepartmentParams.streetOrgId = 0;
			mDepartmentParams.streetOrgName = null;
			mDepartmentParams.streetdepartmentNo = null;
			showStreetDialog();
		} else {
			mDepartmentParams.streetOrgId = organization.id;
			mDepartmentParams.streetOrgName = organization.orgName;
			mDepartmentParams.streetdepartmentNo = organization.departmentNo;
		}
		updateLocationView();
	}

	/**
	 * A single OrganizationDialog is reused for all three levels. curSelect is the id already
	 * chosen at that level (0 when unset), so the dialog can highlight it.
	 */
	private void showChooseDialog(ArrayList<Organization> organizations, Object parentName,
			long curSelect) {
		if (mChooseOrganizationDialog == null) {
			mChooseOrganizationDialog = new OrganizationDialog(this, this);
		}
		mChooseOrganizationDialog.showOrganizations(organizations, parentName, curSelect);
	}

	private void showCityDialog() {
		if (!NetworkUtils.isAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		ApiClient.findOrganizationsForYH(this, new GatewayCallback<OrganizationListResponse>() {
			@Override
			public void onSuccess(OrganizationListResponse result) {
				if (result.isSuccess()) {
					ArrayList<Organization> organizations = result.response.getModule();
					if (!CollectionUtils.isEmpty(organizations)) {
						// An empty or null list opens no dialog and shows no message.
						showChooseDialog(organizations, null, mDepartmentParams.cityOrgId);
					}
				} else {
					toastIfResumed(result.getErrorMessage());
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				toastIfResumed(error.getMessage());
			}
		});
	}

	private void showAreaDialog() {
		// Without a city id the area list cannot be requested (it is fetched by parent id), so the
		// city dialog opens instead. Its selection then chains back here.
		if (mDepartmentParams == null || mDepartmentParams.cityOrgId <= 0) {
			//需要先选择上级街道信息
			showCityDialog();
			return;
		}
		if (!NetworkUtils.isAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		ApiClient.findOrganizationsByParentForYH(this, mDepartmentParams.cityOrgId,
				new GatewayCallback<OrganizationListResponse>() {
					@Override
					public void onSuccess(OrganizationListResponse result) {
						if (result.isSuccess()) {
							ArrayList<Organization> organizations = result.response.getModule();
							if (!CollectionUtils.isEmpty(organizations)) {
								showChooseDialog(organizations, mDepartmentParams.cityOrgName,
										mDepartmentParams.orgId);
							}
						} else {
							toastIfResumed(result.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getMessage());
					}
				});
	}

	private void showStreetDialog() {
		// With no area chosen the request falls back to showAreaDialog, which may in turn fall
		// back to the city dialog.
		if (mDepartmentParams == null || mDepartmentParams.orgId <= 0) {
			//需要先选择上级社区信息
			showAreaDialog();
			return;
		}
		if (!NetworkUtils.isAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		ApiClient.findOrganizationsByParentForYH(this, mDepartmentParams.orgId,
				new GatewayCallback<OrganizationListResponse>() {
					@Override
					public void onSuccess(OrganizationListResponse result) {
						if (result.isSuccess()) {
							ArrayList<Organization> organizations = result.response.getModule();
							if (!CollectionUtils.isEmpty(organizations)) {
								showChooseDialog(organizations, mDepartmentParams.orgName,
										mDepartmentParams.streetOrgId);
							}
						} else {
							toastIfResumed(result.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getMessage());
					}
				});
	}

	private void apply() {
		// All fields are read and trimmed before any check, so whitespace-only input counts as
		// empty.
		final String name = etName.getText().toString().trim();
		final String gender = tvGender.getText().toString().trim();
		final String idCard = etIdCard.getText().toString().trim();
		// IdCardUtils.validate returns a message describing the problem. A null or empty result
		// lets the ID check pass, and a ParseException leaves the value null.
		String idCardValidate = null;
		try {
			idCardValidate = IdCardUtils.validate(idCard);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		String address = etAddress.getText().toString().trim();
		// Checks run in form order and stop at the first failure, so only one message is shown at
		// a time.
		if (TextUtils.isEmpty(name)) {
			toastIfResumed(R.string.apply_error_name);
			return;
		}
		if (TextUtils.isEmpty(gender)) {
			toastIfResumed(R.string.apply_error_gender);
			return;
		}
		if (!TextUtils.isEmpty(idCardValidate)) {
			toastIfResumed(idCardValidate);
			return;
		}
		if (TextUtils.isEmpty(address)) {
			toastIfResumed(R.string.apply_error_address);
			return;
		}
		// Submission needs the street level specifically. A city or area alone is rejected because
		// streetdepartmentNo is still null.
		if (mDepartmentParams == null || TextUtils.isEmpty(mDepartmentParams.streetdepartmentNo)) {
			toastIfResumed(R.string.apply_error_grid);
			return;
		}
		if (!NetworkUtils.isAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		// The record is filled before the request so that the success callback can save exactly
		// what was sent.
		mGridApply.name = name;
		mGridApply.gender = gender;
		mGridApply.idCard = idCard;
		mGridApply.address = address;
		mGridApply.mobile = tvPhoneNumber.getText().toString();
		mGridApply.departmentParams = mDepartmentParams;
		ApiClient.addGridParticipant(this, mGridApply.name, //
				mGridApply.gender.equals(getString(R.string.man)) ? 1 : 0, //
				mGridApply.idCard, //
				mGridApply.mobile, mGridApply.address,//
				mDepartmentParams.streetOrgId,
				new GatewayCallback<BooleanResponse>() {

					@Override
					public void onSuccess(BooleanResponse result) {
						if (result.isSuccess()) {
							//保存本地记录
							saveInfo(mGridApply);
							GridApplyResultActivity.launch(GridApplyActivity.this,
									GridApplyResultActivity.RESULT_SUCCESS, null);
						} else {
							toastIfResumed(result.getErrorMessage());
						}
					}

					@Override
					public void onError(RequestError error) {
						super.onError(error);
						toastIfResumed(error.getMessage());
					}
				});
	}

	/**
	 * Keeps at most one entry per mobile number by removing the matching entry before appending
	 * the new one. Other users' entries on the device are preserved.
	 */
	private void saveInfo(GridApply gridApply) {
		List<GridApply> factLists = loadSharedPreferences();
		if (!CollectionUtils.isEmpty(factLists)) {
			for (GridApply geaApply : factLists) {
				if (gridApply.mobile.equals(geaApply.mobile)) {
					// Removing inside the for-each is followed immediately by break, so iteration
					// never continues over the modified list.
					factLists.remove(geaApply);
					break;
				}
			}
		}
		factLists.add(gridApply);
		SharedPreferences shp = getSharedPreferences("personal_grid", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shp.edit();
		Gson gson = new Gson();
		String jsonstr = gson.toJson(factLists);
		edit.putString("key_grid_apply_list", jsonstr);
		// commit() writes synchronously, so the entry is stored before the result screen, and
		// possibly a later resubmit, reads it.
		edit.commit();
	}

	/**
	 * Returns an empty ArrayList when nothing has been stored yet. Otherwise it returns whatever
	 * Gson parses from the stored JSON array.
	 */
	private List<GridApply> loadSharedPreferences() {
		Gson gson = new Gson();
		List<GridApply> factLists = new ArrayList<GridApply>();
		SharedPreferences shp = getSharedPreferences("personal_grid", Context.MODE_PRIVATE);
		String result = shp.getString("key_grid_apply_list", null);
		if (result != null) {
			// TypeToken carries the generic element type so that Gson builds GridApply objects
			// instead of generic maps.
			Type type = new TypeToken<List<GridApply>>() {
			}.getType();
			factLists = (List<GridApply>) gson.fromJson(result, type);
		}
		return factLists;
	}

	//--------TextWatcher------------------

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (etName.getText().toString().trim().length() > 0) {
			ivNameClose.setVisibility(View.VISIBLE);
		} else {
			ivNameClose.setVisibility(View.GONE);
		}

		if (etIdCard.getText().toString().trim().length() > 0) {
			ivIdCardClose.setVisibility(View.VISIBLE);
		} else {
			ivIdCardClose.setVisibility(View.GONE);
		}

		if (etAddress.getText().toString().trim().length() > 0) {
			ivAddressClose.setVisibility(View.VISIBLE);
		} else {
			ivAddressClose.setVisibility(View.GONE);
		}
	}
}
