/*
 * Lists notices page by page and opens NoticeDetailActivity for the tapped one. An AutoLoadAdapter
 * bound to the AutoLoadListView asks getDataSource for each page number and bindItemView for each
 * row. getDataSource sends the page, the sort order and the user's department and id through
 * OkHttpComment. It then parses the "module" object of a successful reply into a GridPage with
 * Gson. A tap passes the chosen InformationVo as a Serializable under "key_notice_data".
 */
package com.aldelin.linkage.view.module.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.util.ResponseErrorUtil;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.DateFormat;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends UmBaseFragmentActivity implements View.OnClickListener {

	private AutoLoadAdapter<InformationVo> adapter;

	private AutoLoadListView<InformationVo> listview;

	private UserPreferences userPreferences;

	/**
	 * Kept in each row view's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView title;
		public TextView msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userPreferences = new UserPreferences(this);
		setContentView(R.layout.activity_notice_list);
		setTitle("公告");
		onBack();
		initView();

	}

	private void initView() {
		// listview must be assigned before initAdapter, because the adapter is built with it.
		listview = (AutoLoadListView<InformationVo>) findViewById(R.id.listview);
		adapter = initAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is one ahead of the data-set index: list position 1 maps to
				// index 0.
				InformationVo info = adapter.getDataSet().get(position - 1);
				Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("key_notice_data", info);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	private AutoLoadAdapter<InformationVo> initAdapter() {
		AutoLoadAdapter<InformationVo> adapter = new AutoLoadAdapter<InformationVo>(listview) {

			@Override
			public View buildView(List<InformationVo> dataSource, final int position,
					View convertView, ViewGroup parent) {
				return bindItemView(dataSource, position, convertView, parent);
			}

			@Override
			public GridPage<InformationVo> getNextPage(int pageNumber) {
				// The page handed to the adapter may be null when there was no response, or an
				// empty GridPage when the reply was not a success.
				return getDataSource(pageNumber);
			}

			@Override
			public void onExecuteCompletely(List<InformationVo> dataSet) {
				// Only delegates to the default behaviour.
				super.onExecuteCompletely(dataSet);
			}

		};

		return adapter;
	}

	protected View bindItemView(List<InformationVo> dataSource, int position, View convertView,
			ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		InformationVo informationVo = dataSource.get(position);
		// A new row is inflated and its holder created only when there is no view to reuse.
		if (convertView == null) {

			view = LayoutInflater.from(this).inflate(R.layout.item_notice_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.msg = (TextView) view.findViewById(R.id.msg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(informationVo.getInformation().getTitle());
		// Only the date is shown here, parsed from the same epoch-millisecond text as on the
		// detail screen.
		holder.msg.setText(DateFormat.getDateAsString(
				new Date(Long.parseLong(informationVo.getInformation().getPublishDate())),
				"yyyy-MM-dd"));

		return view;

	}

	private GridPage<InformationVo> getDataSource(int number) {
		// Starts as an empty page, which is returned unchanged when "success" is false or the JSON
		// cannot be parsed.
		GridPage<InformationVo> data = new GridPage<InformationVo>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("page", number + "");
		maps.put("sidx", "id");
		// Notices are sorted by id, descending, so higher ids come first.
		maps.put("sord", "desc");
		maps.put("departmentNo", userPreferences.getUserDepartmentNo());
		// A missing user id is sent as an empty string; the department number is sent as stored.
		maps.put("userId", userPreferences.getUserId() == null ? "" : userPreferences.getUserId()
				.toString());
		// The call blocks until the response text arrives; a null result is returned as a null
		// page.
		String responseText = OkHttpComment.Instance().access(
				URLManager.getAction(R.string.action_get_notices), maps, NoticeListActivity.this);

		if (responseText == null) {
			return null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(responseText);
				// getBoolean throws JSONException if "success" is missing or not a boolean, which
				// leads to the catch below.
				boolean flag = jsonObject.getBoolean("success");
				if (flag) {
					String gridPage = jsonObject.getJSONObject("module").toString();
					// The date format applies to any Date fields Gson fills in the page and its
					// items.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					data = gson.fromJson(gridPage, new TypeToken<GridPage<InformationVo>>() {
					}.getType());
				}

			} catch (JSONException e) {
				// On malformed JSON the raw response is passed to ResponseErrorUtil for display,
				// and the empty page is returned.
				Log.e("jsonError", e.getStackTrace().toString());
				ResponseErrorUtil.showErrorMsg(responseText);

				return data;
			}
		}

		return data;

	}

	@Override
	public void onClick(View v) {

	}

}
