/*
 * Shows a ranking screen with two parts: a fixed row for the signed-in user, filled once by
 * RankModel's single-rank request, and a paged list below it whose adapter fetches pages through
 * getLocalRanks and builds rows through bindView. Both parts use the same row ids and differ only
 * through setMeStyle and setListStyle. initView must run before initModel, because the model's
 * callback writes into meHolder. Tapping the user's row opens LocalScoreActivity.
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

public class RankListActivity_bak extends UmBaseFragmentActivity implements
		View.OnClickListener {

	private AutoLoadListView<Rank> listview;
	private AutoLoadAdapter<Rank> adapter;
	private ViewHolder meHolder;
	private RankModel model;
	private UserPreferences userPreferences;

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


	/**
	 * Starts the user's own rank request only when a user id is stored; otherwise model stays null
	 * and the top row keeps the GONE visibility set in initView.
	 */
	private void initModel() {
		if(!TextUtils.isEmpty(userPreferences.getUserId())){
			model = new RankModel(this);
			model.loadData();
			// The callback is attached after loadData has started the task, so it must be in place
			// before the task's onPostExecute calls mLoadDataCallBack in RankModel.
			model.setLoadDataCallBack(new BdLoadDataCallBack<Rank>() {
				@Override
				public void callback(Rank result) {
					if(result != null){
						// The user id is checked again when the result arrives, so a result that
						// comes in after the id has been cleared leaves the row hidden.
						if(!TextUtils.isEmpty(userPreferences.getUserId())){
							meHolder.line_me.setVisibility(View.VISIBLE);
							meHolder.name.setText(userPreferences.getUserNickName());
							meHolder.me_fen.setText(Html.fromHtml("<i>" + result.getPointsStatistics().getSumPoints() + "积分<i>"));
							meHolder.img_head.setImageUrl(URLManager.getRealUrl(userPreferences.getUserHeaderUrl()), RequestManager.getImageLoader());
							// A null ranking number shows an empty label; a ranking number of 12
							// shows as "No.12".
							meHolder.fen.setText(result.getRankingNo() == null ? "":"No." + result.getRankingNo().toString());
						}
					}
				
				}
			});
		}
	}
	private String getStr(String value){
		return TextUtils.isEmpty(value)?"":value;
	}
	/**
	 * Sets up the user's row, hidden until RankModel answers, then wires the list; listview must
	 * be assigned before initAdapter builds an adapter around it.
	 */
	private void initView() {

		meHolder = new ViewHolder();
		meHolder.fen = (TextView) findViewById(R.id.fen);
		meHolder.rank = (TextView) findViewById(R.id.rank);
		meHolder.name = (TextView) findViewById(R.id.name);
		meHolder.me_fen = (TextView) findViewById(R.id.me_fen);
		meHolder.line_me = findViewById(R.id.line_me);
		meHolder.img_head = (CircleNetworkImageView) findViewById(R.id.img_head);
		setMeStyle();
		meHolder.line_me.setVisibility(View.GONE);
		meHolder.line_me.setOnClickListener(this);

		listview = (AutoLoadListView) findViewById(R.id.listview);
		adapter = initAdapter();
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new AutoLoadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloading is left to resetAdapterAndRefresh, and the refresh indicator is closed
				// as soon as that call returns.
				adapter.resetAdapterAndRefresh();
				listview.onRefreshComplete();
			}

		});

	}
	private AutoLoadAdapter<Rank> initAdapter() {
		AutoLoadAdapter<Rank> mAdapter = new AutoLoadAdapter<Rank>(listview) {

			@Override
			public GridPage<Rank> getNextPage(int pageIndex) {
				
				return getLocalRanks(pageIndex);
			}

			@Override
			public View buildView(List<Rank> dataSource, int index,
					View convertView, ViewGroup arg3) {
				return bindView(dataSource, index, convertView, arg3);
			}
		};
		return mAdapter;
	}



	/**
	 * Fetches one page of department rankings with a synchronous request that sends the stored
	 * department number, the page index and a fixed size of 10 rows. A reply whose success field
	 * is the string "true" has its module parsed into a GridPage; anything else, including any
	 * exception (which is only logged), yields null.
	 */
	protected GridPage<Rank> getLocalRanks(int page) {
		GridPage<Rank> pages = null;
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("tqmobile", "true");
			param.put("departmentNo", userPreferences.getUserDepartmentNo());
			param.put("page", page + "");
			param.put("rows", "10");
			String newResult = OkHttpExecutor.syncRequest(URLManager.getAction(R.string.action_get_local_rank), HttpUtils.constructParameter3(param));
			JSONObject obj = new JSONObject(newResult);
			if("true".equals(obj.getString("success"))){
				pages =  new Gson().fromJson(obj.getString("module"), new TypeToken<GridPage<Rank>>(){}.getType());
			}
		} catch (Exception e) {
			Debug.Log(e);
		}
		return pages;
	}
	protected View bindView(List<Rank> dataSource, int pos, View convertView,
			ViewGroup arg3) {
		ViewHolder holder;
		// A null convertView is inflated, its views are looked up once, it is styled as a list row
		// and the holder is stored in its tag; a recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this).inflate(R.layout.item_rank,
					null);

			holder.fen = (TextView) convertView.findViewById(R.id.fen);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.me_fen = (TextView) convertView.findViewById(R.id.me_fen);
			holder.line_me = convertView.findViewById(R.id.line_me);
			holder.img_head = (CircleNetworkImageView) convertView.findViewById(R.id.img_head);
			setListStyle(holder);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Rank rank = dataSource.get(pos);
		// Positions are zero-based, so the row at index 0 shows "1"; the number shown is the list
		// position, not a value from the server.
		holder.rank.setText(pos + 1 + "");
		holder.name.setText(rank.getPointsStatistics().getUserName());
		String fen = rank.getPointsStatistics().getSumPoints() + "积分";
		holder.fen.setText(Html.fromHtml("<i>" + fen+ "</i>"));
		// Rows without a header URL show the module_my_info drawable instead of loading an image.
		if (TextUtils.isEmpty(rank.getUserHeaderUrl())) {
			holder.img_head.setImageResource(R.drawable.module_my_info);
		} else {
			holder.img_head.setImageUrl(URLManager.getRealUrl(rank
					.getUserHeaderUrl()), RequestManager.getImageLoader());
		}

		return convertView;
	}

	/**
	 * List rows show the position column, hide the me_fen label, and show the points in fen in
	 * gray on white.
	 */
	private void setListStyle(ViewHolder holder) {
		holder.line_me.setBackgroundColor(getResources().getColor(
				R.color.White));
		holder.rank.setVisibility(View.VISIBLE);
		holder.me_fen.setVisibility(View.GONE);
		holder.fen.setTextColor(getResources().getColor(R.color.text_gray));
		holder.fen.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
	}

	/**
	 * The user's row is the reverse of a list row: gray background, no position column, the italic
	 * point sum in me_fen, and the ranking number in fen in blue.
	 */
	private void setMeStyle() {
		meHolder.line_me.setBackgroundColor(getResources().getColor(
				R.color.me_bg_gray));
		meHolder.rank.setVisibility(View.GONE);
		meHolder.me_fen.setVisibility(View.VISIBLE);
		meHolder.me_fen.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		meHolder.fen.setTextColor(getResources().getColor(R.color.txt_blue));
		meHolder.fen.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_me:
			Intent intent = new Intent(this, LocalScoreActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	class ViewHolder {
		View line_me;
		TextView rank, name, fen, me_fen;
		CircleNetworkImageView img_head;
	}
}
