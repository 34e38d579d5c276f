/*
 * Screen-wide dialog that lists organizations with a radio button on each row. showDialogWidthData
 * copies the given list into the adapter's list, remembers the id of the row to check and an
 * opaque tag, and shows the dialog. Tapping a row with a different id passes that organization and
 * the tag to the listener, and every tap closes the dialog. The checked id changes only when
 * showDialogWidthData is called again.
 */
package com.aldelin.linkage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.util.CollectionUtils;

import java.util.ArrayList;

public class ChooseOrganizationDialog {
	private Dialog mDialog;
	private ListView mListView;
	private Context mContext;
	private OnOrganizationSelected mListener;
	private OrganizationAdapter mAdapter;
	private ArrayList<Organization> mOrganizationList;
	/**
	 * Not read here, and handed back unchanged with each selection.
	 */
	private Object mTag;
	private long mSelectId;

	public ChooseOrganizationDialog(Context context) {
		mContext = context;
		createDialog(context);
	}

	public ChooseOrganizationDialog(Context context, OnOrganizationSelected li) {
		mContext = context;
		mListener = li;
		createDialog(context);
	}

	public void setOnOrganizationSelected(OnOrganizationSelected li) {
		mListener = li;
	}

	private void createDialog(Context context) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_organization, null);
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		mDialog.setContentView(view);
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new OrganizationAdapter();
		mListView.setAdapter(mAdapter);
	}

	public void showDialog() {
		// Refreshes the rows from the list left by the last showDialogWidthData call.
		mAdapter.notifyDataSetChanged();
		mDialog.show();
	}

	public void showDialogWidthData(ArrayList<Organization> conditionList, Object obj, long id) {
		if (mOrganizationList == null) {
			mOrganizationList = new ArrayList<Organization>();
		}
		// The list is cleared and refilled rather than replaced, so the adapter keeps reading the
		// same list object.
		mOrganizationList.clear();
		mOrganizationList.addAll(conditionList);
		mTag = obj;
		mSelectId = id;
		mAdapter.notifyDataSetChanged();
		mDialog.show();
	}

	private void dismisssDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private static class ViewHolder {
		private RadioButton select;
		private TextView name;

		public static ViewHolder findAndCacheViews(View view) {
			ViewHolder holder = new ViewHolder();
			holder.select = (RadioButton) view.findViewById(R.id.org_select);
			holder.name = (TextView) view.findViewById(R.id.org_name);
			// Stored as the view's plain tag, while the row position uses the separate
			// R.id.position key, so the two do not overwrite each other.
			view.setTag(holder);
			return holder;
		}
	}

	class OrganizationAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			return CollectionUtils.isEmpty(mOrganizationList) ? 0 : mOrganizationList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its holder in its tag, which saves the findViewById
			// calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization, parent, false);
				viewHolder = ViewHolder.findAndCacheViews(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Organization item = mOrganizationList.get(position);
			if (item.id == mSelectId) {
				viewHolder.select.setChecked(true);
			} else {
				viewHolder.select.setChecked(false);
			}

			viewHolder.name.setText(item.orgName);
			// Set again on every bind because recycled rows change position, and onClick reads it
			// back to find the tapped item.
			convertView.setTag(R.id.position, position);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.position);
			Organization item = mOrganizationList.get(position);
			// Tapping the organization that is already checked fires no callback.
			if (item.id != mSelectId && mListener != null) {
				mListener.OnOrganizationSelect(item, mTag);
			}
			dismisssDialog();
		}
	}

	public interface OnOrganizationSelected {
		void OnOrganizationSelect(Organization content, Object obj);
	}
}
