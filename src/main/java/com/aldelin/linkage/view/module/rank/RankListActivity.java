/*
 * Shows a paged ranking for the user's department, with a pinned row above it for the signed-in
 * user's own rank. The AutoLoadAdapter gets pages of ten rows from getLocalRanks through
 * getNextPage, and bindView draws each row. initView builds the pinned row from the activity
 * layout and hides it. It becomes visible only when RankModel's callback returns the user's rank,
 * and that callback writes into meHolder, so initView has to run before initModel. Tapping the
 * pinned row opens LocalScoreActivity.
 */
package com.aldelin.linkage.view.module.rank;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Rank;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.framework.internet.component.HttpUtils;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankListActivity extends UmBaseFragmentActivity implements
		View.OnClickListener {

	private RankModel model;
	private ViewHolder meHolder;
	private UserPreferences userPreferences;
	private AutoLoadListView<Rank> listview;
	private AutoLoadAdapter<Rank> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		userPreferences = new UserPreferences(this);
		setTitle("排行榜");
		onBack();
		initView();
		initModel();
	}

	private void initModel() {
		// Without a stored user id no model is created, and the pinned row stays hidden for good.
		if (!TextUtils.isEmpty(userPreferences.getUserId())) {
			model = new RankModel(this);
			model.loadData();
			model.setLoadDataCallBack(new BdLoadDataCallBack<Rank>() {
				@Override
				public void callback(Rank result) {
					// The user id is read again when the callback runs, so if it was cleared after
					// the request started, the row stays hidden.
					if (result != null && !TextUtils.isEmpty(userPreferences.getUserId())) {
						meHolder.line_me.setVisibility(View.VISIBLE);
						meHolder.name.setText(userPreferences.getUserNickName());
						// In the pinned row me_fen holds the points and fen holds the rank label;
						// in list rows fen holds the points and me_fen is hidden.
						meHolder.me_fen.setText(Html.fromHtml("<i>"
								+ result.getPointsStatistics().getSumPoints()
								+ "积分<i>"));
						meHolder.img_head.setImageUrl(
								URLManager.getRealUrl(userPreferences
										.getUserHeaderUrl()), RequestManager
										.getImageLoader());
						// A missing rank number gives an empty label rather than "No.null"; a rank
						// of 7 shows as "No.7".
						meHolder.fen.setText(result.getRankingNo() == null ? ""
								: "No." + result.getRankingNo().toString());
					}
				}
			});
		}
	}

	private String getStr(String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}

	private void initView() {
		meHolder = new ViewHolder();
		meHolder.fen = (TextView) findViewById(R.id.fen);
		meHolder.rank = (TextView) findViewById(R.id.rank);
		meHolder.name = (TextView) findViewById(R.id.name);
		meHolder.me_fen = (TextView) findViewById(R.id.me_fen);
		meHolder.line_me = findViewById(R.id.line_me);
		meHolder.img_head = (CircleNetworkImageView) findViewById(R.id.img_head);
		setMeStyle();
		// The row stays hidden until the rank callback succeeds, so users without an id, or whose
		// load failed, never see an empty pinned row.
		meHolder.line_me.setVisibility(View.GONE);
		meHolder.line_me.setOnClickListener(this);
		listview = (AutoLoadListView<Rank>) findViewById(R.id.listview);
		adapter = initAdapter();
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new AutoLoadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// onRefreshComplete runs as soon as resetAdapterAndRefresh returns, not when the
				// first new page arrives.
				adapter.resetAdapterAndRefresh();
				listview.onRefreshComplete();
			}
		});
	}

	private AutoLoadAdapter<Rank> initAdapter() {
		AutoLoadAdapter<Rank> mAdapter = new AutoLoadAdapter<Rank>(listview) {
			@Override
			public GridPage<Rank> getNextPage(int page) {
				return getLocalRanks(page);
			}

			@Override
			public View buildView(List<Rank> dataSource, int position,
					View convertView, ViewGroup parent) {
				return bindView(dataSource, position, convertView, parent);
			}

			// With ten rows per page, a data set of 20 items returns true and another page is
			// requested, while 23 returns false; a null data set before the first load also
			// returns true.
			@Override
			protected boolean hasMore() {
				// This returns true while every page so far came back full (10 items), so paging
				// stops after the first short page.
				return getDataSet() == null || getDataSet().size() % 10 == 0;
			}
		};
		return mAdapter;
	}

	/**
	 * Blocks until the synchronous request returns. If the network fails, the JSON is bad or a key
	 * is missing, the error is logged and null is returned. Null is also returned when the success
	 * field does not read as the text "true".
	 */
	protected GridPage<Rank> getLocalRanks(int page) {
		GridPage<Rank> pages = null;
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tqmobile", "true");
			param.put("departmentNo", userPreferences.getUserDepartmentNo());
			param.put("page", page + "");
			// rows has to match the 10 used in hasMore; with rows 5, for example, the first full
			// page of 5 gives 5 % 10 = 5, and paging would stop right away.
			param.put("rows", 10 + "");
			String newResult = OkHttpExecutor.syncRequest(URLManager
					.getAction(R.string.action_get_local_rank),HttpUtils.constructParameter3(param));
			
			JSONObject obj = new JSONObject(newResult);
			if ("true".equals(obj.getString("success"))) {
				pages = new Gson().fromJson(obj.getString("module"),
						new TypeToken<GridPage<Rank>>() {
				}.getType());
			}
		} catch (Exception e) {
			Debug.Log(e);
		}
		return pages;
	}

	protected View bindView(List<Rank> dataSource, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this).inflate(R.layout.item_rank,
					null);
			holder.fen = (TextView) convertView.findViewById(R.id.fen);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.me_fen = (TextView) convertView.findViewById(R.id.me_fen);
			holder.line_me = convertView.findViewById(R.id.line_me);
			holder.img_head = (CircleNetworkImageView) convertView
					.findViewById(R.id.img_head);
			holder.img_head.setDefaultImageResId(R.drawable.module_my_info);
			holder.img_head.setErrorImageResId(R.drawable.module_my_info);
			setListStyle(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Rank rank = dataSource.get(position);
		// The displayed rank is the position plus one, so it depends on the server sending rows in
		// ranking order: position 0 shows 1.
		holder.rank.setText((position + 1) + "");
		holder.name.setText(rank.getPointsStatistics().getUserName());

		String fen = rank.getPointsStatistics().getSumPoints()
				+ "积分";
		holder.fen.setText(Html.fromHtml("<i>" + fen + "</i>"));
		// An empty header url is still passed on, as null, so a reused row also gets its image url
		// reset; the default and error images are set when the row is created.
		if (TextUtils.isEmpty(rank.getUserHeaderUrl())) {
			holder.img_head.setImageUrl(
					null, RequestManager
							.getImageLoader());
		} else {
			holder.img_head
					.setImageUrl(URLManager.getRealUrl(rank
							.getUserHeaderUrl()), RequestManager
							.getImageLoader());
		}
		return convertView;
	}

	/**
	 * List rows use the same item layout as the pinned row, but on a white background, with the
	 * rank column shown and me_fen hidden.
	 */
	private void setListStyle(ViewHolder holder) {
		holder.line_me.setBackgroundColor(getResources().getColor(R.color.White));
		holder.rank.setVisibility(View.VISIBLE);
		holder.me_fen.setVisibility(View.GONE);
		holder.fen.setTextColor(getResources().getColor(R.color.text_gray));
		holder.fen.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
	}

	private void setMeStyle() {
		meHolder.line_me.setBackgroundColor(getResources().getColor(R.color.me_bg_gray));
		meHolder.rank.setVisibility(View.GONE);
		meHolder.me_fen.setVisibility(View.VISIBLE);
		meHolder.me_fen.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		meHolder.fen.setTextColor(getResources().getColor(R.color.txt_blue));
		meHolder.fen.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the pinned row registers this listener, so line_me is the only id handled.
		case R.id.line_me:
			startActivity(new Intent(this, LocalScoreActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the views of one rank row; the same fields serve the pinned row from the activity
	 * layout and each list row, which stores its holder in the view tag.
	 */
	class ViewHolder {
		TextView rank;
		CircleNetworkImageView img_head;
		TextView name;
		TextView fen;
		TextView me_fen;
		View line_me;
	}

}
