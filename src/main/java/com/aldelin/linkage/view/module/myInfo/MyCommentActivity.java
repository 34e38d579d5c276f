/*
 * Shows the logged-in user's comments and replies in an auto-loading, paged list. Each onResume
 * builds a new adapter that delegates row rendering to bulidListItemView and page fetching to
 * initDataSource. initDataSource posts the page number and a sort by id, descending, to the
 * my-comment action and maps the reply's "module" object onto a GridPage with Gson. Tapping a row
 * opens SquareDetailNewActivity3 for that comment's information id.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.module.squareandserice.SquareDetailNewActivity3;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends UmBaseFragmentActivity {

	private AutoLoadListView<Comment> mListView;
	private AutoLoadAdapter<Comment> mAdapter;
	private UserPreferences userpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment_layout);
		setTitle(getString(R.string.my_comment));
		onBack();
		userpreferences = new UserPreferences(this);
		mListView = (AutoLoadListView<Comment>) findViewById(R.id.listView);
		mListView.setOnItemClickListener(mItemClickListener);
	}

	private AutoLoadAdapter<Comment> initAdapter() {
		// The anonymous adapter keeps no logic of its own: it forwards view building and next-page
		// loading to the activity's methods.
		AutoLoadAdapter<Comment> mAdapter = new AutoLoadAdapter<Comment>(mListView) {
			@Override
			public View buildView(List<Comment> dataSource, int position,
					View convertView, ViewGroup parent) {
				return bulidListItemView(dataSource, position, convertView,
						parent);
			}

			@Override
			public GridPage<Comment> getNextPage(int page) {
				return initDataSource(page);
			}
		};
		return mAdapter;
	}

	private View bulidListItemView(List<Comment> dataSource, int position,
			View convertView, ViewGroup parent) {
		Comment comment = dataSource.get(position);
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in a ViewHolder tag. Recycled
		// rows then skip the findViewById lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = (View) LayoutInflater.from(
					MyCommentActivity.this).inflate(
					R.layout.my_comment_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.icon = (CircleNetworkImageView) convertView.findViewById(R.id.imv_comment_head);
			// The default and error images are set only at inflation, and recycled rows keep them.
			holder.icon.setDefaultImageResId(R.drawable.module_my_info);
			holder.icon.setErrorImageResId(R.drawable.module_my_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Type 0 shows the comment text with commentDate. Any other type is shown as a reply with
		// replyDate. Both dates are strings of epoch milliseconds, and Long.valueOf throws
		// NumberFormatException if one is not numeric.
		if (comment.getCommentType() == 0) {
			holder.name.setText(comment.getCommentNickName());
			Date date = new Date(Long.valueOf(comment.getCommentDate()));
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			holder.content.setText(Html.fromHtml(comment.getContentText()));
		} else {
			// The reply markup puts the replied-to name in blue. For example, name "X" and text
			// "ok" give "回复<font color="#004EC5"> @X</font>：ok" before Html.fromHtml renders it.
			String s = "回复"
					+ "<font color=\"#004EC5\">"
					+ " @"
					+ comment.getReplyNickName()
					+ "</font>"
					+ "："
					+ comment.getContentText();
			holder.name.setText(comment.getCommentNickName());
			Date date = new Date(Long.valueOf(comment.getReplyDate()));
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			holder.content.setText(Html.fromHtml(s));
		}
		// Every row shows the logged-in user's header image, not a per-comment one. A null URL
		// still goes through setImageUrl, so a recycled row drops its previous image.
		if (userpreferences.getUserHeaderUrl() != null) {
			holder.icon.setImageUrl(URLManager.getRealUrl(userpreferences.getUserHeaderUrl()),
					RequestManager.getImageLoader());
		} else {
			holder.icon.setImageUrl(null, RequestManager.getImageLoader());
		}
		return convertView;
	}

	/**
	 * Returns null when the response is empty. It returns the empty GridPage when success is false
	 * or the JSON cannot be parsed.
	 */
	private GridPage<Comment> initDataSource(int page) {
		GridPage<Comment> data = new GridPage<Comment>();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("sidx", "id");
		params.put("sord", "desc");
		String result = OkHttpComment.Instance().access(
				URLManager.getAction(R.string.action_my_comment), params,
				this);
		try {
			if (TextUtils.isEmpty(result)) {
				return null;
			} else {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					String module = json.getJSONObject("module").toString();
					GsonBuilder gsonb = new GsonBuilder();
					// The date format applies to any Date fields Gson meets while mapping Comment.
					gsonb.setDateFormat("yyyy-MM-dd");
					Gson gson = gsonb.create();
					// The anonymous TypeToken subclass keeps the generic GridPage<Comment> type,
					// which a plain class literal would lose.
					Type type = new TypeToken<GridPage<Comment>>() {
					}.getType();
					data = gson.fromJson(module, type);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void onResume() {
		// The adapter is rebuilt before super.onResume on every return to this screen, so the list
		// is refetched, for example after coming back from a detail screen.
		mAdapter = initAdapter();
		mListView.setAdapter(mAdapter);
		super.onResume();
	}

	class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView content;
		public CircleNetworkImageView icon;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapetr, View v, int position,
				long id) {
			Intent i = new Intent(MyCommentActivity.this,
					SquareDetailNewActivity3.class);
			// The row id passed to the listener is cast to int and used as the index into the
			// adapter's data set.
			i.putExtra("information_id", mAdapter.getDataSet().get((int)id).getInformationId());
			startActivity(i);
		}
	};
}
