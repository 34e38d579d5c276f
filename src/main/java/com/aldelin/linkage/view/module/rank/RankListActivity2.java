/*
 * Shows the department ranking as a list that is refreshed by pulling down from the top and shows
 * an empty view when there are no rows. Pages come from getLocalRanks through the adapter's
 * getNextPage. After each page loads, the adapter calls back into this activity, and onPageLoaded
 * runs initModel, which asks for the user's own rank and fills the pinned row. Page requests are
 * tagged with this activity so that the adapter's cancelLoading can drop them. Page errors arrive
 * in onErr, which shows the page's message when there is one.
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Rank;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.util.ResponseErrorUtil;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.OkHttpClientManager;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.framework.internet.component.HttpUtils;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.ToastUtil;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadPullToRefreshAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadPullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankListActivity2 extends UmBaseFragmentActivity implements View.OnClickListener, AutoLoadPullToRefreshAdapter.PullListPageLoadCallback<Rank> {

	private RankModel model;
	private ViewHolder meHolder;
	private UserPreferences userPreferences;
	private AutoLoadPullToRefreshListView<Rank> listview;
	private AutoLoadPullToRefreshAdapter<Rank> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list2);
		userPreferences = new UserPreferences(this);
		setTitle("排行榜");
		onBack();
		// initModel is not called here; the user's own rank is only requested from onPageLoaded.
		initView();
	}

	private void initModel() {
		// Each call creates a new RankModel and starts a request, so every loaded page fetches the
		// user's rank again and replaces the previous model.
		if (!TextUtils.isEmpty(userPreferences.getUserId())) {
			model = new RankModel(this);
			model.loadData();
			model.setLoadDataCallBack(new BdLoadDataCallBack<Rank>() {
				@Override
				public void callback(Rank result) {
					if (result != null && !TextUtils.isEmpty(userPreferences.getUserId())) {
						meHolder.line_me.setVisibility(View.VISIBLE);
						meHolder.name.setText(userPreferences.getUserNickName());
						// The points go into me_fen and the "No." rank label into fen, the
						// opposite of list rows.
						meHolder.me_fen.setText(Html.fromHtml("<i>" + result.getPointsStatistics().getSumPoints()
								+ "积分<i>"));
						
						meHolder.img_head.setImageUrl(URLManager.getRealUrl(userPreferences
								.getUserHeaderUrl()), RequestManager.getImageLoader());
						meHolder.fen.setText(result.getRankingNo() == null ? ""
								: "No." + result.getRankingNo().toString());
					}
				}
			});
		}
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
		// The row stays hidden until the rank callback fills it, so an empty pinned row never
		// shows.
		meHolder.line_me.setVisibility(View.GONE);
		meHolder.line_me.setOnClickListener(this);
		listview = (AutoLoadPullToRefreshListView<Rank>) findViewById(R.id.listview);
		View emView = LayoutInflater.from(this).inflate(R.layout.item_empty, null);
		listview.setEmptyView(emView);
		// Pull-up is not enabled; only a pull from the top starts a refresh.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = initAdapter();
		listview.setAdapter(adapter);
		// Registering this activity sends onPreLoad, onPageLoaded and onErr here.
		adapter.addPageLoadCallback(this);
	}

	private AutoLoadPullToRefreshAdapter<Rank> initAdapter() {
		AutoLoadPullToRefreshAdapter<Rank> mAdapter = new AutoLoadPullToRefreshAdapter<Rank>(
				listview) {
			@Override
			public GridPage<Rank> getNextPage(int page) {
				return getLocalRanks(page);
			}

			@Override
			public View buildView(List<Rank> dataSource, int position,
					View convertView, ViewGroup parent) {
				return bindView(dataSource, position, convertView, parent);
			}

			@Override
			public void cancelLoading() {
				// Cancels every request tagged with this activity; getLocalRanks sets that tag by
				// passing this to syncRequest.
				OkHttpClientManager.cancelTag(RankListActivity2.this);
			}
		};
		return mAdapter;
	}

	/**
	 * A null response is not parsed, and null is returned. If the response does not parse, the
	 * error is logged and the raw text goes to ResponseErrorUtil to be shown. Null is also
	 * returned when success is false.
	 */
	protected GridPage<Rank> getLocalRanks(int page) {
		GridPage<Rank> pages = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("tqmobile", "true");
		param.put("departmentNo", userPreferences.getUserDepartmentNo());
		param.put("page", page + "");
		// Ten rows per page, with the page number passed on as the adapter supplies it.
		param.put("rows", 10 + "");
		String newResult = OkHttpExecutor.syncRequest(URLManager
				.getAction(R.string.action_get_local_rank), this,
				HttpUtils.constructParameter3(param));
		if (newResult != null) {
			try {
				JSONObject obj = new JSONObject(newResult);
				// success is read as a boolean here; if the key is missing, an exception is thrown
				// and handled in the catch below.
				if (obj.getBoolean("success")) {
					String str = obj.getJSONObject("module").toString();
					GsonBuilder gsonb = new GsonBuilder();
					// Date fields in the module JSON have to follow the yyyy-MM-dd pattern, or
					// Gson fails the parse and control reaches the catch below.
					Gson gson = gsonb.setDateFormat("yyyy-MM-dd").create();
				
					pages = gson.fromJson(str,
							new TypeToken<GridPage<Rank>>() {
							}.getType());
				}
			} catch (Exception e) {
				Debug.Log(e);
				ResponseErrorUtil.showErrorMsg(newResult);
			}
		}
		return pages;
	}

	protected View bindView(List<Rank> dataSource, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A reused view without a ViewHolder tag is handled like a new one and inflated again, so
		// the cast in the else branch only ever meets tagged views.
		if (convertView == null || convertView.getTag() == null) {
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
		Rank rank = dataSource.get(position);
		// Ranks are numbered by position: position 0 shows 1 and position 9 shows 10.
		holder.rank.setText((position + 1) + "");
		holder.name.setText(rank.getPointsStatistics().getUserName());
		
		String fen = (rank.getPointsStatistics().getSumPoints() + "积分");
		holder.fen.setText(Html.fromHtml("<i>" + fen + "</i>"));
		// Rows without a header url show the local placeholder drawable instead of loading a
		// network image.
		if (TextUtils.isEmpty(rank.getUserHeaderUrl())) {
			holder.img_head.setImageResource(R.drawable.module_my_info);
		} else {
			holder.img_head.setImageUrl(URLManager.getRealUrl(rank.getUserHeaderUrl()), 
							RequestManager.getImageLoader());
		}
		return convertView;
	}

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
		case R.id.line_me:
			startActivity(new Intent(this, LocalScoreActivity.class));
			break;
		default:
			break;
		}
	}

	class ViewHolder {
		TextView rank;
		CircleNetworkImageView img_head;
		TextView name;
		TextView fen;
		TextView me_fen;
		View line_me;
	}

	/**
	 * Nothing needs doing before a page loads.
	 */
	@Override
	public void onPreLoad() {
		
	}

	@Override
	public void onPageLoaded(GridPage page, List fetchedData) {
		initModel();
	}

	@Override
	public void onErr(GridPage page) {
		// A toast appears only when the page carries a non-empty message; otherwise the error
		// passes silently.
		if (page != null && !StringUtils.isEmpty(page.getMessage())) {
			ToastUtil.toastNoRepeat(this, page.getMessage());
			return;
		}
	}

}
