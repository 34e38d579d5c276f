/*
 * Shows a picker of up to three nested columns of organizations (named city, area and street),
 * lets the user drill down, and posts the chosen level, lists and ids as an OrgTree event on the
 * EventBus when OK is tapped. It opens either fresh, starting from the current user's data-center
 * organization, or with earlier picks passed back in through the intent. onCreate reads the
 * intent, builds the views, then either redraws the passed lists or fetches the children of mOrgId
 * from the server. Each fetched list gets a head row at index 0 from addHeadData, and updateView
 * routes it into a column by mLevel. The three adapters read the activity's lists and ids
 * directly, and their click handlers change mLevel and mOrgId before the next fetch.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.OrganizationListResponse;
import com.aldelin.linkage.event.OrgTree;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DataCenterSelectAreaActivity extends ActionBarActivity {

	/**
	 * True when the intent lacks "select_start" or the caller passed true. addHeadData sets it to
	 * false after the first head row, and initData sets it back to true when restored state has no
	 * lists. It picks the kind of head row and the column layout in updateView.
	 */
	private boolean unStart;
	/**
	 * Which column the next fetched list fills: 1, 2 or 3. StreetAdapter sets 4 when a non-head
	 * street is picked. A value of 0 read from the intent makes loadStartData take the user's
	 * data-center level.
	 */
	private int mLevel;
	/**
	 * Parent id sent to findOrganizationsByParent. It starts as the user's data-center org and
	 * becomes the id of each tapped non-head city or area row.
	 */
	private long mOrgId;
	/**
	 * Selected ids used to highlight rows and sent in the OK event. A value of 0 means nothing is
	 * picked at that level or the "total" head row is picked, since that row has id 0.
	 */
	private long mCurrentCityId;
	private long mCurrentAreaId;
	private long mCurrentStreetId;
	/**
	 * Backing lists read directly by the adapters. Once updateView fills a list, index 0 holds the
	 * head row from addHeadData. Each list may be null until first filled.
	 */
	private ArrayList<Organization> mCityList;
	private ArrayList<Organization> mAreaList;
	private ArrayList<Organization> mStreetList;

	private ListView mOneListView;
	private LinearLayout mTwoAndThreeView;
	private ListView mTwoListView;
	private ListView mThreeListView;

	private CityAdapter mOneAdapter;
	private AreaAdapter mTwoAdapter;
	private StreetAdapter mThreeAdapter;

	/**
	 * Opens the picker fresh. processIntent then skips all restore extras, and loadStartData seeds
	 * the level and id from the current user.
	 */
	public static void launch(Activity activity, boolean unStart) {
		Intent intent = new Intent(activity, DataCenterSelectAreaActivity.class);
		intent.putExtra("select_start", unStart);
		activity.startActivity(intent);
	}

	/**
	 * Opens the picker with earlier picks. Null or empty lists are not put in the intent, so
	 * processIntent reads null for them and initData treats them as empty.
	 */
	public static void launch(Activity activity, boolean unStart, int level,long cityId,long areaId,long streetId,
			ArrayList<Organization> cityList, ArrayList<Organization> areaList, ArrayList<Organization> streetList) {
		Intent intent = new Intent(activity, DataCenterSelectAreaActivity.class);
		intent.putExtra("select_start", unStart);
		intent.putExtra("select_level", level);
		intent.putExtra("select_city_id", cityId);
		intent.putExtra("select_area_id", areaId);
		intent.putExtra("select_street_id", streetId);
		if (!CollectionUtils.isEmpty(cityList)) {
			intent.putExtra("select_city_list", cityList);
		}
		if (!CollectionUtils.isEmpty(areaList)) {
			intent.putExtra("select_area_list", areaList);
		}
		if (!CollectionUtils.isEmpty(streetList)) {
			intent.putExtra("select_street_list", streetList);
		}
		activity.startActivity(intent);
	}

	private void processIntent(Intent intent) {
		// The default of true means an intent with no extras behaves like a fresh launch.
		unStart = intent.getBooleanExtra("select_start", true);
		if (!unStart) {
			mLevel = intent.getIntExtra("select_level", 0);
			mCurrentCityId = intent.getLongExtra("select_city_id", 0);
			mCurrentAreaId = intent.getLongExtra("select_area_id", 0);
			mCurrentStreetId = intent.getLongExtra("select_street_id", 0);
			// These are unchecked casts of the Serializable extras. A missing extra yields null,
			// which CollectionUtils.isEmpty in initData treats as empty.
			mCityList = (ArrayList<Organization>) intent.getSerializableExtra("select_city_list");
			mAreaList = (ArrayList<Organization>) intent.getSerializableExtra("select_area_list");
			mStreetList = (ArrayList<Organization>) intent.getSerializableExtra("select_street_list");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. processIntent sets unStart and mLevel before loadStartData reads
		// them, and initView creates the list views and adapters before initData touches them.
		processIntent(getIntent());
		setTitle(R.string.module_select_area);
		setContentView(R.layout.activity_select_all_area);
		initActionBar();
		initView();
		loadStartData();
		initData();
	}

	private void initActionBar() {
		ActionBarHost.ActionItem okItem = new ActionBarHost.ActionItem(
				getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The event carries the current lists and ids as they stand, so a list may
						// be null if it was never filled.
						OrgTree orgTree = new OrgTree();
						orgTree.loaded = true;
						orgTree.level = mLevel;
						orgTree.parents = mCityList;
						orgTree.children = mAreaList;
						orgTree.selected = mStreetList;
						// The three selected ids are carried in the startTime, endTime and
						// duration fields of OrgTree.
						orgTree.startTime = mCurrentCityId;
						orgTree.endTime = mCurrentAreaId;
						orgTree.duration = mCurrentStreetId;
						EventBus.getDefault().post(orgTree);
						finish();
					}
				});
		mActionBarHost.addIconActionButton(okItem);
	}

	private void initView() {
		mOneListView = (ListView) findViewById(R.id.listview_one);
		mTwoAndThreeView = (LinearLayout) findViewById(R.id.two_three_layout);
		mTwoListView = (ListView) findViewById(R.id.listview_two);
		mThreeListView = (ListView) findViewById(R.id.listview_three);

		// All columns stay hidden until initData or a fetch result decides which ones to show.
		mOneListView.setVisibility(View.GONE);
		mTwoAndThreeView.setVisibility(View.GONE);
		mTwoListView.setVisibility(View.GONE);
		mThreeListView.setVisibility(View.GONE);

		mOneAdapter = new CityAdapter();
		mOneListView.setAdapter(mOneAdapter);

		mTwoAdapter = new AreaAdapter();
		mTwoListView.setAdapter(mTwoAdapter);

		mThreeAdapter = new StreetAdapter();
		mThreeListView.setAdapter(mThreeAdapter);
	}

	private void loadStartData() {
		// mOrgId always starts from the user, even on a restored launch, so a restored state whose
		// lists are all empty refetches from the user's own organization.
		mOrgId = App.getApplication().getCurrentUser().getDataCenterOrgId();
		// On a fresh launch, or a restored one with level 0, the user's level picks which current
		// id points at the user's org. For example, level 2 makes mCurrentAreaId equal mOrgId, so
		// the head row of the area list shows as selected.
		if (unStart) {
			mLevel = App.getApplication().getCurrentUser().getDataCenterLevel();
			if (mLevel == 1) {
				mCurrentCityId = mOrgId;
			} else if (mLevel == 2) {
				mCurrentAreaId = mOrgId;
			} else if (mLevel == 3) {
				mCurrentStreetId = mOrgId;
			}
		} else if (mLevel == 0) {
			mLevel = App.getApplication().getCurrentUser().getDataCenterLevel();
			if (mLevel == 1) {
				mCurrentCityId = mOrgId;
			} else if (mLevel == 2) {
				mCurrentAreaId = mOrgId;
			} else if (mLevel == 3) {
				mCurrentStreetId = mOrgId;
			}
		}
	}

	private void initData() {
		// Picks a layout from which restored lists are non-empty. City+area shows a 1:2 split, all
		// three lists show 1:1:1, and area alone or area+street shows area on white. A combination
		// not matched here, such as city+street with no area, leaves every column hidden.
		if (unStart) {
			getOrganizationsList();
		} else if (!unStart && CollectionUtils.isEmpty(mCityList)
				&& CollectionUtils.isEmpty(mAreaList) && CollectionUtils.isEmpty(mStreetList)) {
			// A restored launch with no lists is handled as a fresh one. The first result then
			// gets the user's own org as its head row and the single-column layout.
			unStart = true;
			getOrganizationsList();
		} else if (!unStart && !CollectionUtils.isEmpty(mCityList)
				&& CollectionUtils.isEmpty(mAreaList) && CollectionUtils.isEmpty(mStreetList)) {
			mOneListView.setVisibility(View.VISIBLE);
			mTwoAndThreeView.setVisibility(View.GONE);
			mOneListView.setBackgroundColor(getResources().getColor(R.color.white));
			mOneAdapter.notifyDataSetChanged();
		} else if (!unStart && !CollectionUtils.isEmpty(mCityList)
				&& !CollectionUtils.isEmpty(mAreaList) && CollectionUtils.isEmpty(mStreetList)) {
			mOneListView.setVisibility(View.VISIBLE);
			mTwoAndThreeView.setVisibility(View.VISIBLE);
			mTwoListView.setVisibility(View.VISIBLE);
			mThreeListView.setVisibility(View.GONE);
			mOneListView.setBackgroundColor(getResources().getColor(R.color.white));
			mTwoListView.setBackgroundColor(getResources().getColor(R.color.background_activity));
			mOneListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			mTwoAndThreeView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2));
			mOneAdapter.notifyDataSetChanged();
			mTwoAdapter.notifyDataSetChanged();
		} else if (!unStart && !CollectionUtils.isEmpty(mCityList)
				&& !CollectionUtils.isEmpty(mAreaList) && !CollectionUtils.isEmpty(mStreetList)) {
			mOneListView.setVisibility(View.VISIBLE);
			mTwoAndThreeView.setVisibility(View.VISIBLE);
			mTwoListView.setVisibility(View.VISIBLE);
			mThreeListView.setVisibility(View.VISIBLE);
			mOneListView.setBackgroundColor(getResources().getColor(R.color.white));
			mTwoListView.setBackgroundColor(getResources().getColor(R.color.background_activity));
			mThreeListView.setBackgroundColor(getResources().getColor(R.color.background_activity));
			mOneListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			mTwoListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			mThreeListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			mOneAdapter.notifyDataSetChanged();
			mTwoAdapter.notifyDataSetChanged();
			mThreeAdapter.notifyDataSetChanged();
		} else if (!unStart && CollectionUtils.isEmpty(mCityList)
				&& !CollectionUtils.isEmpty(mAreaList) && CollectionUtils.isEmpty(mStreetList)) {
			mOneListView.setVisibility(View.GONE);
			mTwoAndThreeView.setVisibility(View.VISIBLE);
			mTwoListView.setVisibility(View.VISIBLE);
			mThreeListView.setVisibility(View.GONE);
			mTwoListView.setBackgroundColor(getResources().getColor(R.color.white));
			mTwoListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			mThreeListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2));
			mTwoAdapter.notifyDataSetChanged();
		} else if (!unStart && CollectionUtils.isEmpty(mCityList)
				&& !CollectionUtils.isEmpty(mAreaList) && !CollectionUtils.isEmpty(mStreetList)) {
			mOneListView.setVisibility(View.GONE);
			mTwoAndThreeView.setVisibility(View.VISIBLE);
			mTwoListView.setVisibility(View.VISIBLE);
			mThreeListView.setVisibility(View.VISIBLE);
			mTwoListView.setBackgroundColor(getResources().getColor(R.color.white));
			mThreeListView.setBackgroundColor(getResources().getColor(R.color.background_activity));
			mTwoListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			mThreeListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2));
			mTwoAdapter.notifyDataSetChanged();
			mThreeAdapter.notifyDataSetChanged();
		} else if (!unStart && CollectionUtils.isEmpty(mCityList)
				&& CollectionUtils.isEmpty(mAreaList) && !CollectionUtils.isEmpty(mStreetList)) {
			mOneListView.setVisibility(View.GONE);
			mTwoAndThreeView.setVisibility(View.VISIBLE);
			mTwoListView.setVisibility(View.GONE);
			mThreeListView.setVisibility(View.VISIBLE);
			mThreeListView.setBackgroundColor(getResources().getColor(R.color.white));
			mThreeAdapter.notifyDataSetChanged();
		}
	}

	private void getOrganizationsList() {
		// With no network, no request is made and the columns keep their current state.
		if (NetworkUtils.isNetworkAvailable(this)) {
			ApiClient.findOrganizationsByParent(this, mOrgId,
					new GatewayCallback<OrganizationListResponse>() {
						@Override
						public void onSuccess(OrganizationListResponse result) {
							// Drops the result if the activity is closing, since updateView would
							// touch views that are going away.
							if (isFinishing()) {
								return;
							}
							if (result.isSuccess()) {
								// updateView inserts the head row into this list in place before
								// copying it.
								ArrayList<Organization> orgList = result.response.getModule();
								updateView(orgList);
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
		} else {
			toastIfResumed(R.string.errcode_network_unavailable);
		}
	}

	private void updateView(ArrayList<Organization> data) {
		// mLevel picks the column. Each branch adds the head row, replaces the matching list's
		// contents in place (the adapters hold no copy), notifies the adapter and scrolls to the
		// top.
		if (mLevel == 1) {
			mOneListView.setVisibility(View.VISIBLE);
			mTwoAndThreeView.setVisibility(View.GONE);
			mOneListView.setBackgroundColor(getResources().getColor(R.color.white));
			addHeadData(data);
			if (mCityList != null) {
				mCityList.clear();
			} else {
				mCityList = new ArrayList<>();
			}
			mCityList.addAll(data);
			mOneAdapter.notifyDataSetChanged();
			mOneListView.setSelection(0);
		} else if (mLevel == 2) {
			// unStart is still true only when this is the first fetch, meaning the user's own
			// level is area. Then only the area column shows. Otherwise the city column keeps
			// weight 1 beside the area/street block at weight 2.
			if (unStart) {
				mOneListView.setVisibility(View.GONE);
				mTwoAndThreeView.setVisibility(View.VISIBLE);
				mTwoListView.setVisibility(View.VISIBLE);
				mThreeListView.setVisibility(View.GONE);
				mTwoListView.setBackgroundColor(getResources().getColor(R.color.white));
				mThreeListView.setBackgroundColor(getResources().getColor(R.color.background_activity));
				mTwoListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
				mThreeListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2));
			} else {
				mOneListView.setVisibility(View.VISIBLE);
				mTwoAndThreeView.setVisibility(View.VISIBLE);
				mTwoListView.setVisibility(View.VISIBLE);
				mThreeListView.setVisibility(View.GONE);
				mOneListView.setBackgroundColor(getResources().getColor(R.color.white));
				mTwoListView.setBackgroundColor(getResources().getColor(R.color.background_activity));
				mOneListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
				mTwoAndThreeView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2));
				mTwoListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
				mThreeListView.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
			}

			// addHeadData runs after the layout choice above because it sets unStart to false.
			addHeadData(data);
			if (mAreaList != null) {
				mAreaList.clear();
			} else {
				mAreaList = new ArrayList<>();
			}
			mAreaList.addAll(data);
			mTwoAdapter.notifyDataSetChanged();
			mTwoListView.setSelection(0);
		} else if (mLevel == 3) {
			if (unStart) {
				mOneListView.setVisibility(View.GONE);
				mTwoAndThreeView.setVisibility(View.VISIBLE);
				mTwoListView.setVisibility(View.GONE);
				mThreeListView.setVisibility(View.VISIBLE);
				mThreeListView.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (data.size() == 0) {
				mThreeListView.setVisibility(View.GONE);
			} else {
				mThreeListView.setVisibility(View.VISIBLE);
			}

			addHeadData(data);
			if (mStreetList != null) {
				mStreetList.clear();
			} else {
				mStreetList = new ArrayList<>();
			}
			// only the head entry: no streets to list
			if (data.size() == 1) {
				// After the head row is added a size of 1 means no real streets, so mStreetList
				// stays cleared and the street column has no rows.
				return;
			}
			mStreetList.addAll(data);
			mThreeAdapter.notifyDataSetChanged();
			mThreeListView.setSelection(0);
		}
	}

	/**
	 * Puts a head row at index 0 of the passed list. On the first fetch (unStart true) it is the
	 * user's own data-center org, which flips unStart to false. On every later fetch it is a
	 * "total" row with id 0. For example, a user at level 1 whose org has 3 children sees 4 city
	 * rows, with row 0 being their own org.
	 */
	private void addHeadData(List data) {
		Organization head = new Organization();
		if (unStart) {
			head.id = App.getApplication().getCurrentUser().getDataCenterOrgId();
			head.orgName = App.getApplication().getCurrentUser().getDataCenterOrgName();
			unStart = false;
		} else {
			head.id = 0;
			head.orgName = getString(R.string.total);
		}
		data.add(0, head);

	}

	/**
	 * Drives the first column from mCityList. Tapping a non-head row loads that city's areas, and
	 * tapping row 0 collapses back to level 1.
	 */
	public class CityAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mCityList == null ? 0 : mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder cityViewHolder;
			// The holder is stored as the view's untagged tag, while the position goes under the
			// R.id.position key. This lets both live on the same recycled view.
			if (convertView == null) {
				convertView = LayoutInflater.from(DataCenterSelectAreaActivity.this).inflate(
						R.layout.item_select_all_area, null);
				cityViewHolder = CityViewHolder.bind(convertView);
			} else {
				cityViewHolder = (CityViewHolder) convertView.getTag();
			}
			cityViewHolder.nameView.setText(mCityList.get(position).orgName);
			// The highlight is reset in the else branch so that a recycled view does not keep the
			// colour of a row it showed before.
			if (mCurrentCityId == mCityList.get(position).id) {
				cityViewHolder.nameView.setTextColor(getResources()
						.getColor(R.color.theme_color));
			}else{
				cityViewHolder.nameView.setTextColor(getResources().getColor(R.color.text_color_primary));				
			}
			convertView.setTag(R.id.position, position);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag(R.id.position);
			mCurrentCityId = mCityList.get(position).id;
			mCurrentAreaId = 0;
			mCurrentStreetId = 0;
			if (position > 0) {
				mOrgId = mCityList.get(position).id;
				mLevel = 2;
				getOrganizationsList();
			} else {
				mLevel = 1;
				mTwoAndThreeView.setVisibility(View.GONE);
			}
			if (mAreaList != null) {
				mAreaList.clear();
			}
			if (mStreetList != null) {
				mStreetList.clear();
			}
			mOneAdapter.notifyDataSetChanged();
			mTwoAdapter.notifyDataSetChanged();
			mThreeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the name TextView of a row inflated from item_select_all_area.
	 */
	private static class CityViewHolder {
		public TextView nameView;

		public static CityViewHolder bind(View view) {
			CityViewHolder cityViewHolder = new CityViewHolder();
			cityViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(cityViewHolder);
			return cityViewHolder;
		}
	}

	/**
	 * Drives the second column from mAreaList. It is the same pattern as CityAdapter, one level
	 * down.
	 */
	public class AreaAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mAreaList == null ? 0 : mAreaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaViewHolder areaViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DataCenterSelectAreaActivity.this).inflate(
						R.layout.item_select_all_area, null);
				areaViewHolder = AreaViewHolder.bind(convertView);
			} else {
				areaViewHolder = (AreaViewHolder) convertView.getTag();
			}
			areaViewHolder.nameView.setText(mAreaList.get(position).orgName);
			if (mCurrentAreaId == mAreaList.get(position).id) {
				areaViewHolder.nameView.setTextColor(getResources().getColor(R.color.theme_color));
			}else{
				areaViewHolder.nameView.setTextColor(getResources().getColor(R.color.text_color_primary));
			}
			convertView.setTag(R.id.position, position);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag(R.id.position);
			mCurrentAreaId = mAreaList.get(position).id;
			mCurrentStreetId = 0;
			if (position > 0) {
				mLevel = 3;
				mOrgId = mAreaList.get(position).id;
				getOrganizationsList();
			} else {
				mLevel = 2;
				mThreeListView.setVisibility(View.GONE);
			}
			if (mStreetList != null) {
				mStreetList.clear();
			}
			mTwoAdapter.notifyDataSetChanged();
			mThreeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the name TextView of an area row.
	 */
	private static class AreaViewHolder {
		public TextView nameView;

		public static AreaViewHolder bind(View view) {
			AreaViewHolder areaViewHolder = new AreaViewHolder();
			areaViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(areaViewHolder);
			return areaViewHolder;
		}
	}

	/**
	 * Drives the third column from mStreetList. Tapping a street only records the choice and
	 * fetches nothing.
	 */
	public class StreetAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mStreetList == null ? 0 : mStreetList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStreetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StreetViewHolder streetViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DataCenterSelectAreaActivity.this).inflate(
						R.layout.item_select_all_area, null);
				streetViewHolder = StreetViewHolder.bind(convertView);
			} else {
				streetViewHolder = (StreetViewHolder) convertView.getTag();
			}
			streetViewHolder.nameView.setText(mStreetList.get(position).orgName);

			if (mCurrentStreetId == mStreetList.get(position).id) {
				streetViewHolder.nameView.setTextColor(getResources()
						.getColor(R.color.theme_color));
			}else {
				streetViewHolder.nameView.setTextColor(getResources()
						.getColor(R.color.text_color_primary));
			}
			convertView.setTag(R.id.position, position);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag(R.id.position);
			mCurrentStreetId = mStreetList.get(position).id;
			if (position > 0) {
				mLevel = 4;
			} else {
				mLevel = 3;
			}
			mThreeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the name TextView of a street row.
	 */
	private static class StreetViewHolder {
		public TextView nameView;

		public static StreetViewHolder bind(View view) {
			StreetViewHolder streetViewHolder = new StreetViewHolder();
			streetViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(streetViewHolder);
			return streetViewHolder;
		}
	}
}
