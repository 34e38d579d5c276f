/*
 * Lists phone numbers for the user's area as expandable categories and lets the user call one.
 * onCreate adds the search button and the empty group list, then initView starts the load,
 * attaches the adapter and wires the error view, the pull frame and child clicks. The tapped entry
 * is kept in mPhone. The permission check, the confirmation sheet in doCallPhoneResult and that
 * sheet's click listener all read it in turn. onResume and onPause time how long the screen stays
 * visible and send that to analytics.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.aldelin.linkage.App;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.CategoryPhoneEntity;
import com.aldelin.linkage.api.entity.CommonPhone;
import com.aldelin.linkage.api.response.CategoryPhonePageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民电话
 */
public class TelActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Backing data for the adapter: each entry is a category group, and its companyPhones are the
     * children. fillData only appends to it.
     */
    private ArrayList<CategoryPhoneEntity> mPhoneGroup;
    private PhoneListAdapter mAdapter;
    private ActionSheetDialog operationDialog;
    @Bind(R.id.ptr_frame)
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Wall-clock time of the last onResume; onPause subtracts it to get the visible duration.
     */
    private long mResumeTime;
    /**
     * Phone chosen by the last child click; it is cleared when the sheet is cancelled.
     */
    private CommonPhone mPhone;
    private TextView mCallPhone;
    private ExpandableListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel);
        setTitle(R.string.convenient_telephone);
        addRightButton(new ActionBarHost.ActionItem(R.drawable.tel_search, mSearchListener));
        mPhoneGroup = new ArrayList<CategoryPhoneEntity>();
        initView();

    }

    private View.OnClickListener mSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(TelActivity.this, SearchPhoneActivity.class));
        }
    };

    private void initView() {
        mListView = (ExpandableListView) findViewById(R.id.ptr_list_view);
        // Starts the asynchronous load; its success path reaches fillData, which notifies
        // mAdapter, created further down in this method.
        updateData();

        mListView.setGroupIndicator(null);
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mAdapter = new PhoneListAdapter();
        // The refresh button shows the pull header and starts a new load.
        mErrorView.setOnRefreshButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrFrame.autoRefresh();
                updateData();
            }
        });
        mErrorView.setVisibility(View.GONE);
        mActionBarHost.getContentView().addView(mErrorView, 1);
        mListView.setAdapter(mAdapter);

        mPtrFrame.disableWhenHorizontalMove(true);
        // A pull may start only when the list is at its top, per the default check. Beginning a
        // pull completes the refresh at once and requests no data.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrame.refreshComplete();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Stores the chosen phone before the permission check so doCallPhoneResult can show it;
        // returning true marks the click as handled.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                mPhone = mPhoneGroup.get(groupPosition).companyPhones.get(childPosition);
                judgeCallPhonePermission();
                return true;
            }
        });
    }

    @Override
    protected void doCallPhoneResult() {
        if (operationDialog == null) {
            View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_my_comment_operation, null);
            mCallPhone = (TextView) view.findViewById(R.id.reply_comment);
            view.findViewById(R.id.reply_comment).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.delete_comment).setVisibility(View.GONE);
            view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
            operationDialog = ActionSheetHelper.createActionSheet(mContext, view);
        }
        mCallPhone.setText(mPhone.telePhone);
        operationDialog.show();
    }

    /**
     * The call row dismisses the sheet and, if a phone is still selected, starts ACTION_CALL on a
     * tel: URI built from the number. Cancel clears the selection and dismisses.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_comment:
                    operationDialog.dismiss();
                    if(mPhone != null) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mPhone.telePhone));
                        startActivity(intent);
                    }
                    break;
                case R.id.cancel:
                    mPhone = null;
                    operationDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Requests page 1, with up to 100 entries, for the area's department number. A failed response
     * or a transport error shows the error view and hides the list frame. Every path ends the
     * refresh indicator.
     */
    private void updateData() {
        ApiClient.findCompanyPhones(TelActivity.this, App.getApplication().getAreaSpecialEntity().departmentNo,
                1L, 100L, new GatewayCallback<CategoryPhonePageResponse>() {
                    @Override
                    public void onSuccess(CategoryPhonePageResponse response) {
                        if (response.isSuccess()) {
                            fillData(response.response.getModule().rows);
                        }else{
                            ToastUtil.showToast(mContext, response.getErrorMessage());
                            mErrorView.setVisibility(View.VISIBLE);
                            mPtrFrame.setVisibility(View.GONE);
                        }
                        mPtrFrame.refreshComplete();
                    }
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        mPtrFrame.refreshComplete();
                        mErrorView.setVisibility(View.VISIBLE);
                        mPtrFrame.setVisibility(View.GONE);
                        ToastUtil.showToast(mContext, error.getErrorMessage());
                    }
                });
    }

    /**
     * Runs the same load as the error view's refresh button.
     */
    @Override
    public void onRefresh() {
        updateData();
    }

    /**
     * A null or empty result leaves the list and all visibility unchanged. Otherwise the groups
     * are appended, the adapter redraws, and the list frame replaces the error view.
     */
    private void fillData(List<CategoryPhoneEntity> phoneGroup) {
        if (!CollectionUtils.isEmpty(phoneGroup)) {
            mPhoneGroup.addAll(phoneGroup);
            mAdapter.notifyDataSetChanged();
            mErrorView.setVisibility(View.GONE);
            mPtrFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored in each row's tag so that recycled rows skip their findViewById lookups.
     */
    private class GroupHolder {
        ImageView indicatorImage;
        TextView categoryText;
    }

    private class ChildHolder {
        TextView nameText;
    }

    /**
     * Group and child ids are the positions themselves, and hasStableIds reports true for them.
     */
    public class PhoneListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mPhoneGroup == null ? 0 : mPhoneGroup.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mPhoneGroup == null ? 0 : mPhoneGroup.get(groupPosition).companyPhones.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mPhoneGroup.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mPhoneGroup.get(groupPosition).companyPhones.get(childPosition);
        }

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

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_board,null);
                holder = new GroupHolder();
                holder.indicatorImage = (ImageView) convertView.findViewById(R.id.expandable_img);
                holder.categoryText = (TextView) convertView.findViewById(R.id.expandable_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The arrow points down while the group is expanded and right while it is collapsed.
            if (isExpanded) {
                holder.indicatorImage.setImageResource(R.drawable.tel_down);
            } else {
                holder.indicatorImage.setImageResource(R.drawable.tel_right);
            }
            holder.categoryText.setText(mPhoneGroup.get(groupPosition).categoryName);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.expand_child_item,null);
                holder = new ChildHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.expandable_text);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // Child rows show only the company name; the number itself appears in the action
            // sheet.
            holder.nameText.setText(mPhoneGroup.get(groupPosition).companyPhones.get(childPosition).companyName);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the milliseconds since the last onResume, cast to int, as the event value.
        AnalyticsUtil.trackEventValue(this, "EVENT_CALC_SERVICE",
                (int)(System.currentTimeMillis() - mResumeTime));
    }

    @Override
    public void onTopBarClickListener() {
        if(mAdapter != null) {
            mListView.setSelection(0);
        }
    }
}
