/*
 * Shows a grid of service areas loaded from the server and records the user's choice. show() only
 * sends the request; the dialog is built and shown in onResultAccept once the list has been parsed
 * into areaData. Tapping a cell stores that area's department number and org name in
 * UserPreferences, updates the label, tells the optional OnAreaSelect listener and closes the
 * dialog. A new dialog is created on each successful load, so dialog stays null until the first
 * one.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Organization;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.dialog.BaseDialog;
import com.aldelin.mobile.library.view.dialog.BaseDialogWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AreaSelectDialog implements View.OnClickListener, HttpExecutor.Callback {

	private Context mContext;

	private GridView areaGridView;

	private BaseDialogWindow dialog;

	private AreaAdapter areaAdapter;

	private OnAreaSelect onAreaSelect;
	private TextView textView1;
	/**
	 * One list instance is shared by the adapter, the click listener and getAreaData callers. It
	 * is refilled in place, never replaced.
	 */
	private ArrayList<Organization> areaData;
	private ImageView dialog_close;

	/**
	 * This is created lazily in initDialogView, so it is null until the first successful load.
	 */
	UserPreferences userPreferences;// 用户显示数据对象

	public AreaSelectDialog(Context ctx) {
		mContext = ctx;
		areaData = new ArrayList<Organization>();
	}

	/**
	 * Called only after areaData has been filled, so the adapter and click handler index a loaded
	 * list.
	 */
	private View initDialogView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.area_select_dialog_layout, null);
		dialog_close = (ImageView) view
				.findViewById(R.id.area_select_dialog_close);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		areaGridView = (GridView) view
				.findViewById(R.id.area_select_arealistview);
		areaAdapter = initAdapter();
		areaGridView.setAdapter(areaAdapter);
		dialog_close.setOnClickListener(this);
		areaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as the index into areaData; the grid has no header
				// rows, so position 2 is the third Organization.
				userPreferences
						.setUserDepartmentNo(areaData.get(position)
								.getDepartmentNo());
				userPreferences
						.setUserLocationOrgName(areaData.get(position)
								.getOrgName());
				textView1.setText("您当前选择的是： "
						+ userPreferences
								.getUserLocationOrgName());
				if (onAreaSelect != null) {
					onAreaSelect.onAreaSelect(areaData.get(position));
				}
				dialog.dismiss();
			}
		});
		// This runs before the dialog is shown, so userPreferences is set before any cell can be
		// tapped.
		if (userPreferences == null) {
			userPreferences = new UserPreferences(mContext);
		}
		// The "current selection" label is set only when a department number is already stored;
		// otherwise the layout's default text stays.
		if (!TextUtils.isEmpty(userPreferences.getUserDepartmentNo())) {
			textView1.setText("您当前选择的是： "
					+ userPreferences
							.getUserLocationOrgName());// 显示已选择的地区名称
		}
		return view;
	}

	private AreaAdapter initAdapter() {
		return new AreaAdapter();
	}

	public void show() {
		// The request is tagged 0, which onResultAccept handles as the area list.
		OkHttpExecutor.getInstance().execRequest(
				URLManager
						.getAction(R.string.action_get_openarea_list)
						+ "?tqmobile=true", null,
				Utils.getString(R.string.waiting), this, true, this,
				new int[] { 0 });
	}

	/**
	 * Does nothing before the first successful load, because dialog is still null.
	 */
	public void dissmiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public OnAreaSelect getOnAreaSelect() {
		return onAreaSelect;
	}

	public void setOnAreaSelect(OnAreaSelect onAreaSelect) {
		this.onAreaSelect = onAreaSelect;
	}

	public static interface OnAreaSelect {
		public void onAreaSelect(Organization organization);
	}

	public List<Organization> getAreaData() {
		return areaData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area_select_dialog_close:
			dissmiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onResultAccept(String resultContext, int... qCode) {
		switch (qCode[0]) {

		case 0: // 获得地区数据
			try {
				JSONObject jsonObject = new JSONObject(resultContext);
				GsonBuilder gsonBuilder = new GsonBuilder();
				// This format applies to date fields parsed inside each Organization.
				gsonBuilder.setDateFormat("yyyy-MM-dd");
				Gson gson = gsonBuilder.create();
				@SuppressWarnings("unchecked")
				ArrayList<Organization> gridPage = (ArrayList<Organization>) gson
						.fromJson(jsonObject.getString("module"),
								new TypeToken<ArrayList<Organization>>() {
								}.getType());
				// Clearing and refilling the same list means a second call to show() replaces the
				// old areas rather than adding to them.
				areaData.clear();
				areaData.addAll(gridPage);
				// Each successful reply builds a fresh dialog with new views and replaces the
				// dialog reference.
				dialog = new BaseDialog.Builder(mContext).setDialogContentView(
						initDialogView()).addCloseIcon().create();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				ActivityUtils.showTip("获得已开通服务区域列表失败", true);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onErrorResponseAccept(final String errorResult, int... qCode) {
		// A null error result shows nothing; only a non-null message is displayed.
		if (errorResult == null) {
		} else {
			ActivityUtils.showTip("获得已开通服务区域列表失败: " + errorResult, true);
		}
	}

	class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return areaData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position, not the Organization; data is read from areaData
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				// Recycled cells keep their layout, so only the text is set again for the new
				// position.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.area_gridview_item, null);
				}
				TextView textView = (TextView) convertView
						.findViewById(R.id.area_select_gridview_item);
				textView.setText(areaData.get(position).getOrgName());

			} catch (final Exception e) {
				Debug.Log(e);
			}

			return convertView;
		}

	}

}
