/*
 * Lets the user pick a city and then one of its counties, or reuse a recent area from a header.
 * Cities are fetched once into mCityList, and each city's counties are fetched on demand and
 * cached in mCache by city id. The list shows cities as groups and counties in rows of three.
 * notifyDataSetChanged(cityId) refreshes the adapter, then expands only that city if its counties
 * are cached and collapses every other group. Picking a county or a history entry passes it to the
 * application and finishes the activity.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.OrganizationListResponse;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group taps are routed to onGroupClick, which consumes them, so a city opens only after its
 * counties are available.
 */
public class SelectAreaActivity extends ActionBarActivity implements ExpandableListView.OnGroupClickListener {

    private TextView mCurrentArea;
    private View mCurrentLayout;
    private View mHistoryLayout;
    /**
     * One slot per child of the header's history group, so the layout decides how many history
     * entries can show.
     */
    private TextView[] mHistoryList;

    private ExpandableListView mListView;
    /**
     * Cities in display order, with the current city moved to the front when it is known; group
     * positions index this list.
     */
    private ArrayList<Organization> mCityList = new ArrayList<Organization>();
    /**
     * County lists keyed by city org id. A key is present only after a successful fetch, and the
     * adapter reads child rows from here.
     */
    private HashMap<Long, ArrayList<Organization>> mCache = new HashMap<Long, ArrayList<Organization>>();

    /**
     * City most recently requested from the network; a response for any other city is cached but
     * not expanded.
     */
    private long mGoingCityId;
    /**
     * Current area and city ids come from the application's area entity and stay 0 when no city is
     * set; they drive the adapter's marks and the history filter.
     */
    private long mCurrentAreaId;
    private long mCurrentCityId;
    private AreaAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);

        mActionBarHost.setTitle(R.string.module_select_area);
        mListView = (ExpandableListView) findViewById(R.id.listview);
        mAdapter = new AreaAdapter();
        mListView.addHeaderView(createHeader());
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(this);

        // The city callback reads mCurrentCityId when its response arrives, so the current city is
        // moved first only if the field is set by then.
        getCityList();
        AreaSpecialEntity entity = App.getApplication().getAreaSpecialEntity();
        // A positive cityOrgId means a current area exists; its counties are requested right away
        // so the city can open as soon as both lists are loaded.
        if (entity.cityOrgId > 0){
            mCurrentAreaId = entity.orgId;
            mCurrentCityId = entity.cityOrgId;
            showAreaList(mCurrentCityId);
        }
        updateCurrentText();
        updateHistoryView();
    }

    private View createHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_select_area_header, null);
        mCurrentLayout = view.findViewById(R.id.area_layout);
        mCurrentArea = (TextView) view.findViewById(R.id.area_name);
        mHistoryLayout = view.findViewById(R.id.area_history_layout);
        ViewGroup group = (ViewGroup) view.findViewById(R.id.area_history_group);
        // Slot references are collected once here and reused by updateHistoryView.
        mHistoryList = new TextView[group.getChildCount()];
        for (int i = 0; i < mHistoryList.length; ++i) {
            mHistoryList[i] = (TextView) group.getChildAt(i);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getCityList() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiClient.findCityOrganizations(this, new GatewayCallback<OrganizationListResponse>() {

                @Override
                public void onSuccess(OrganizationListResponse response) {
                    // A response arriving after the activity started finishing is dropped.
                    if (isFinishing()) return;
                    if (response.isSuccess()) {
                        ArrayList<Organization> list = response.response.getModule();
                        // Example: cities [A, B, C] with current city B become [B, A, C]; if the
                        // current id is not in the response, the order is kept.
                        if (mCurrentCityId > 0){
                            // the current city is listed first
                            Organization temp = null;
                            for (Organization org : list){
                                if (org.id == mCurrentCityId) {
                                    temp = org;
                                    break;
                                }
                            }
                            if (temp != null && list.remove(temp)) mCityList.add(temp);
                            mCityList.addAll(list);
                        }else{
                            mCityList.addAll(list);
                        }
                        // If the current city's counties were cached first, this call expands it;
                        // otherwise nothing opens until the county response arrives.
                        notifyDataSetChanged(mCurrentCityId);
                    } else {
                        toastIfResumed(response.getErrorMessage());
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

    private void showAreaList(long cityId) {
        // Cached counties need no request; the city is expanded at once and others collapse.
        if (mCache.containsKey(cityId)) {
            notifyDataSetChanged(cityId);
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Example: tap city 5, then city 7 before 5 replies; 5's counties are cached when
                // they arrive, but only 7 expands.
                mGoingCityId = cityId;
                ApiClient.findCountyOrganizations(this, cityId, new GatewayCallback<OrganizationListResponse>() {
                    @Override
                    public void onSuccess(OrganizationListResponse response) {
                        if (response.isSuccess()) {
                            ArrayList<Organization> list = response.response.getModule();
                            // The list is cached even for an older request, so a later tap on that
                            // city opens without a network call.
                            mCache.put(cityId, list);
                            // only expand if this is still the most recently requested city
                            if (cityId == mGoingCityId) {
                                notifyDataSetChanged(cityId);
                            }
                        } else {
                            toastIfResumed(response.getErrorMessage());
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
    }
    
    /**
     * Does nothing until cities are loaded. When the city id is 0, uncached, or not in the list,
     * expandIndex stays -1 and every group collapses, so at most one group is ever open.
     */
    private void notifyDataSetChanged(long cityId) {
        if (!CollectionUtils.isEmpty(mCityList)) {
            int i, len = mCityList.size();
            int expandIndex = -1;
            if (cityId > 0 && mCache.containsKey(cityId)) {
                for (i = 0; i < len; ++i) {
                    if (mCityList.get(i).id == cityId) {
                        expandIndex = i;
                        break;
                    }
                }
            }
            // The adapter is notified before expanding so the new child counts from mCache are
            // read.
            mAdapter.notifyDataSetChanged();
            for (i = 0; i < len; ++i) {
                if (i == expandIndex) {
                    mListView.expandGroup(i);
                } else if (mListView.isGroupExpanded(i)) {
                    mListView.collapseGroup(i);
                }
            }
        }
    }

    /**
     * The current-area row is hidden when the stored area has no name.
     */
    private void updateCurrentText() {
        AreaSpecialEntity entity = App
                .getApplication()
                .getAreaSpecialEntity();
        if (TextUtils.isEmpty(entity.orgName)) {
            mCurrentLayout.setVisibility(View.GONE);
        } else {
            mCurrentLayout.setVisibility(View.VISIBLE);
            mCurrentArea.setText(entity.orgName);
        }
    }

    /**
     * Fills slots in history order, skipping the current area; j is the last filled slot. Example
     * with three slots and history [X(current), Y, Z, W]: X is skipped, Y, Z and W fill slots 0 to
     * 2, then the loop stops.
     */
    private void updateHistoryView() {
        ArrayList<AreaSpecialEntity> list = AppPrefs.getAreaHistory();
        int len = CollectionUtils.isEmpty(list) ? 0 : list.size();
        int j = -1;
        for (int i = 0; i < len; ++i) {
            AreaSpecialEntity entity = list.get(i);
            if (entity.orgId != mCurrentAreaId) {
                TextView text = mHistoryList[++j];
                text.setText(entity.orgName);
                text.setVisibility(View.VISIBLE);
                text.setTag(entity);
                text.setOnClickListener(mHistoryClickListener);
            }
            // Stops as soon as the last slot is filled, so extra history entries are ignored.
            if (j >= mHistoryList.length - 1){
                break;
            }
        }
        // j still -1 means no entry was shown, so the whole history block is removed.
        if (j == -1){
            mHistoryLayout.setVisibility(View.GONE);
        }else{
            mHistoryLayout.setVisibility(View.VISIBLE);
            // Unused slots turn INVISIBLE rather than GONE, so the filled ones keep their
            // positions.
            j++;
            while(j < mHistoryList.length){
                mHistoryList[j++].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true stops the list from toggling the group itself; expansion happens only
        // through showAreaList.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            showAreaList(mCityList.get(groupPosition).id);
        }
        return true;
    }

    /**
     * Groups come from mCityList, and each child is a row of up to three counties from mCache. The
     * adapter also handles taps on county cells.
     */
    public class AreaAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        @Override
        public int getGroupCount() {
            return mCityList == null ? 0 : mCityList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            long key = mCityList == null ? 0 : mCityList.get(groupPosition).id;
            // three areas per row
            return mCache
                    .containsKey(key) ? (mCache
                    .get(key).size() + 2) / 3 : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mCityList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            long key = mCityList == null ? 0 : mCityList.get(groupPosition).id;
            return mCache
                    .containsKey(key) ? mCache
                    .get(key).get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, which hasStableIds reports as stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            CityViewHolder viewHolder = null;
            // A new view gets its holder stored as a tag by create; a recycled view reads it back.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectAreaActivity.this).inflate(
                        R.layout.item_city, null);
                viewHolder = CityViewHolder.create(convertView);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }

            viewHolder.nameText
                    .setText(mCityList.get(groupPosition).orgName);
            if (isExpanded) {
                viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_up);
            } else {
                viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_down);
            }
            // Marks the city that holds the current area.
            if (mCityList.get(groupPosition).id == mCurrentCityId) {
                viewHolder.currentMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.currentMark.setVisibility(View.GONE);
            }
            // Only the last city shows its bottom divider.
            if (groupPosition == mCityList.size() - 1) {
                viewHolder.dividerBottom.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividerBottom.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            AreaViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectAreaActivity.this).inflate(
                        R.layout.item_area, null);
                viewHolder = AreaViewHolder.create(convertView);
            } else {
                viewHolder = (AreaViewHolder) convertView.getTag();
            }
            // This is not null here, because a group has children only once its city is cached.
            ArrayList<Organization> list = mCache
                    .get(mCityList.get(groupPosition).id);
            int dataSize = list.size();
            // Row r covers flat indices 3r to 3r+2. For 7 counties, row 2 shows index 6 and hides
            // the other two cells.
            int startIndex = childPosition * 3;
            Organization org;
            for (int i = 0; i < 3; ++i) {
                int index = startIndex + i;
                if (index < dataSize) {
                    viewHolder.areaViews[i].setVisibility(View.VISIBLE);
                    org = list.get(index);
                    viewHolder.nameViews[i].setText(org.orgName);
                    if (org.id == mCurrentAreaId) {
                        viewHolder.imageViews[i].setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageViews[i].setVisibility(View.GONE);
                    }
                    // The group position and flat county index travel on the cell so onClick can
                    // find the county.
                    viewHolder.areaViews[i].setTag(R.id.index, groupPosition);
                    viewHolder.areaViews[i].setTag(R.id.position, index);
                    viewHolder.areaViews[i].setOnClickListener(this);
                } else {
                    // Empty cells keep their width but lose the click listener, so a recycled row
                    // cannot trigger a stale selection.
                    viewHolder.areaViews[i].setVisibility(View.INVISIBLE);
                    viewHolder.areaViews[i].setOnClickListener(null);
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Resolves the city and county from the tags set in getChildView, hands both to the
         * application and closes the screen.
         */
        @Override
        public void onClick(View v) {
            int groupIndex = (Integer) v
                    .getTag(R.id.index);
            int childIndex = (Integer) v
                    .getTag(R.id.position);

            Organization org = mCityList.get(groupIndex);
            Organization area = mCache
                    .get(org.id).get(childIndex);
            
            App.getApplication().changeDepartment(org, area);
            finish();
        }
    }

    /**
     * Caches one city row's views; create stores the holder as the view's tag for reuse.
     */
    private static class CityViewHolder {
        View dividerBottom;
        View currentMark;
        ImageView arrowIcon;
        TextView nameText;

        public static CityViewHolder create(View view) {
            CityViewHolder vh = new CityViewHolder();
            vh.dividerBottom = view.findViewById(R.id.divider_bottom);
            vh.currentMark = view.findViewById(R.id.city_current);
            vh.arrowIcon = (ImageView) view.findViewById(R.id.icon_arrow);
            vh.nameText = (TextView) view.findViewById(R.id.city_name);
            view.setTag(vh);
            return vh;
        }
    }

    /**
     * Holds the three county cells of one row; index i of each array refers to the same cell.
     */
    private static class AreaViewHolder {
        View[] areaViews = new View[3];
        TextView[] nameViews = new TextView[3];
        View[] imageViews = new View[3];

        private void bindArea(View view, int i) {
            areaViews[i] = view;
            imageViews[i] = view.findViewById(R.id.area_img);
            nameViews[i] = (TextView) view.findViewById(R.id.area_name);
        }

        public static AreaViewHolder create(View view) {
            AreaViewHolder vh = new AreaViewHolder();
            vh.bindArea(view.findViewById(R.id.area0), 0);
            vh.bindArea(view.findViewById(R.id.area1), 1);
            vh.bindArea(view.findViewById(R.id.area2), 2);
            view.setTag(vh);
            return vh;
        }
    }

    /**
     * The tag is the history entity set in updateHistoryView; it is passed to the application with
     * false, and the screen closes.
     */
    private View.OnClickListener mHistoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            App.getApplication().changeDepartment((AreaSpecialEntity)v.getTag(), false);
            finish();
        }
    };
}
