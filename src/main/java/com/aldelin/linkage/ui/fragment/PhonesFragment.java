/*
 * Shows company phone numbers grouped by category in a pull-to-refresh expandable list. onCreate
 * creates the mPhoneGroup list. onCreateView inflates the layout, requests the phones for the
 * current area's department, and installs PhonesAdapter, which reads mPhoneGroup for every count
 * and row. fillData adds fetched groups to that shared list and switches between the list and the
 * mCenter text. Refresh, click and data handling live in separate helper classes, each built with
 * this fragment.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.aldelin.linkage.api.entity.CategoryPhoneEntity;
import com.aldelin.linkage.api.entity.CommonPhone;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.mobilelibrary.widget.OperationDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PhonesFragment extends Fragment {

    private PhonesAdapter mAdapter;
    /**
     * These fields have package access, unlike mAdapter and mListView, so helper classes built
     * with this fragment can reach them from the same package.
     */
    PtrFrameLayout mPtrFrame;
    private ExpandableListView mListView;
    TextView mCenter;
    ArrayList<CategoryPhoneEntity> mPhoneGroup;
    CommonPhone mPhone;
    OperationDialog operationDialog;
    View.OnClickListener mOnClickListener = new PhonesClickListener(this);
    TextView mCallPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_list, null);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mListView = (ExpandableListView) view.findViewById(R.id.ptr_list_view);
        mCenter = (TextView) view.findViewById(R.id.tv_center);
        // The request's results go to PhonesDataCallback, which is built with this fragment. The
        // department number comes from the app's current area entity.
        updateData();
        // Group rows draw their own expand icon, so the built-in indicator, the dividers and the
        // selection highlight are turned off.
        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mAdapter = new PhonesAdapter();
        mListView.setAdapter(mAdapter);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PhonesRefreshHandler(this));
        mListView.setOnChildClickListener(new PhonesChildClickListener(this));
        return view;
    }

    public void updateData() {
        ApiClient.findCompanyPhones(getActivity(), App.getInstance().getAreaSpecialEntity().departmentNo, 1L, 100L, new PhonesDataCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Fragment's onCreate runs before onCreateView, so this list exists before the adapter
        // or the data callback reads it.
        mPhoneGroup = new ArrayList<>();
    }

    /**
     * Groups are appended without clearing mPhoneGroup, so two calls with the same three groups
     * leave six. When CollectionUtils reports the list empty, the frame is hidden, mCenter is
     * shown, and the adapter is not notified.
     */
    final void fillData(List<CategoryPhoneEntity> groups) {
        if (!CollectionUtils.isEmpty(groups)) {
            mPhoneGroup.addAll(groups);
            mPtrFrame.setVisibility(View.VISIBLE);
            mCenter.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mPtrFrame.setVisibility(View.GONE);
            mCenter.setVisibility(View.VISIBLE);
        }
    }


    private class GroupViewHolder {
        ImageView indicatorImage;
        TextView titleText;
    }

    private class ChildViewHolder {
        TextView textView;
    }


    /**
     * Every count and row is read from mPhoneGroup, so changes to that list show after
     * notifyDataSetChanged.
     */
    public class PhonesAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mPhoneGroup == null ? 0 : mPhoneGroup.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Only mPhoneGroup is checked for null, so each group's companyPhones list must be
            // non-null.
            return mPhoneGroup==null?0:mPhoneGroup.get(groupPosition).companyPhones.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mPhoneGroup.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mPhoneGroup.get(groupPosition).companyPhones.get(childPosition);
        }

        /**
         * Ids are positions: the group index for groups, and the index within its group for
         * children.
         */
        @Override
        public long getGroupId(int groupPosition) {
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

        /**
         * A row keeps its GroupViewHolder in its view tag, so findViewById runs only when the row
         * is first inflated. The icon is set on every bind because a reused row may come from a
         * group in the other state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.expandablelistview_board, null);
                groupHolder = new GroupViewHolder();
                groupHolder.indicatorImage = (ImageView) convertView.findViewById(R.id.expandable_img);
                groupHolder.titleText = (TextView) convertView.findViewById(R.id.expandable_text);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            if (isExpanded) {
                groupHolder.indicatorImage.setImageResource(R.drawable.icon_expand_down);
            } else {
                groupHolder.indicatorImage.setImageResource(R.drawable.icon_expand_right);
            }
            groupHolder.titleText.setText(mPhoneGroup.get(groupPosition).categoryName);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.expand_child_item, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.textView = (TextView) convertView.findViewById(R.id.expandable_text);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            childViewHolder.textView.setText(mPhoneGroup.get(groupPosition).companyPhones.get(childPosition).companyName);
            return convertView;
        }

        /**
         * Returning true keeps child rows enabled, so taps reach the PhonesChildClickListener set
         * in onCreateView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
