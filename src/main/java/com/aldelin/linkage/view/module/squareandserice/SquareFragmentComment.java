/*
 * Shows the comments on one information item as a paged, auto-loading list, and lets the user open
 * a reply screen for someone else's comment. onCreateView inflates the base layout and wires the
 * list in initView. It then builds the adapter, whose getNextPage fetches each page and whose
 * onExecuteCompletely hands the loaded list to mComments. The item click listener reads mComments,
 * so replying works only after a page has finished loading. bulidItemView binds each row, with
 * different text for plain comments and for replies.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.view.module.InfoSquare.PublishComment;
import com.aldelin.linkage.view.module.register.Login;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpExecutor.Callback so the fragment can be passed to OkHttpComment.access, but the
 * comment data itself comes back as that call's return value.
 */
public class SquareFragmentComment extends SquareDetailBaseFrame implements View.OnClickListener, HttpExecutor.Callback {

	public static final int TAG_GET_COMMENT_LIST = 0;

	private AutoLoadListView<Comment> mCommentListView;
	private AutoLoadAdapter<Comment> mCommentAdapter;
	/**
	 * The data set last reported by the adapter. It is null until the first load completes, and
	 * the click listener indexes it by row id.
	 */
	private List<Comment> mComments;

	public static final int KEY_REQUEST_REPLY = 1;
	// 点赞
	public static final int KEY_PRAISE = 2;
	// 关注
	public static final int KEY_ADD_ATTENTION = 3;
	// 取消关注
	public static final int KEY_CANCEL_ATTENTION = 4;

	private int currentPosition;
	private int action;

	private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id is used as the index into mComments. A comment whose user id string
			// equals the logged-in user id shows a tip instead of opening the reply screen.
			if (mComments.get((int) id).getCommentUserId().toString()
					.equals(MyApplication.instance().getUserId_2())) {
				ActivityUtils.showTip("您不能回复自己", false);
			} else {
				gotoCommentActivity((int) id);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView(view);
		// The adapter is created after initView because its constructor takes mCommentListView,
		// which initView assigns.
		mCommentAdapter = initAdapter();
		mCommentListView.setAdapter(mCommentAdapter);
		return view;
	}

	@Override
	protected int getFragmentViewResId() {
		return R.layout.square_detail_comment;
	}

	private void initView(View view) {
		mCommentListView = (AutoLoadListView<Comment>) view.findViewById(R.id.square_detail_comment_list);
		mCommentListView.setHeaderDividersEnabled(false);
		mCommentListView.setFooterDividersEnabled(false);
		
		mCommentListView.setonRefreshListener(new AutoLoadListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh resets paging and reloads through the adapter, and the refresh
				// indicator is ended right after the reset call returns.
				mCommentAdapter.resetAdapterAndRefresh();
				mCommentListView.onRefreshComplete();
			}
		});
		
		mCommentListView.setOnItemClickListener(mCommentItemClickListener);
	}

	private AutoLoadAdapter<Comment> initAdapter() {
		AutoLoadAdapter<Comment> adapter = new AutoLoadAdapter<Comment>(mCommentListView) {

			@Override
			public View buildView(List<Comment> dataSource, int position, View convertView, ViewGroup parent) {
				return bulidItemView(dataSource, position, convertView, parent);
			}

			@Override
			public GridPage<Comment> getNextPage(int requestPage) {
				GridPage<Comment> data = new GridPage<Comment>();
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("page", new StringBuilder(String.valueOf(requestPage)).toString());
				maps.put("rows", "4");
				maps.put("sidx", "id");
				maps.put("sord", "desc");

				maps.put("informationId", mInformationVo.getInformation().getId().toString());
				String result = OkHttpComment.Instance().access(URLManager.getAction(R.string.action_get_comment_list),
						maps, SquareFragmentComment.this);
				if (result == null)
					return data;

				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						// The page object sits under module, and dates inside it are parsed with
						// the yyyy-MM-dd pattern.
						String gridJson = json.getJSONObject("module").toString();
						data = new GsonBuilder().setDateFormat("yyyy-MM-dd").create()
								.fromJson(gridJson, new TypeToken<GridPage<Comment>>() {
								}.getType());

					} else {
						startActivity(new Intent(getActivity(), Login.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (result != null)
						ActivityUtils.showTip(result, false);
				}
				return data;
			}

			@Override
			public void onExecuteCompletely(List<Comment> dataSet) {
				super.onExecuteCompletely(dataSet);
				// Keeps the adapter's full data set so the click listener can look up the tapped
				// comment.
				mComments = dataSet;
			}

		};
		return adapter;
	}

	/**
	 * Binds one row with the view-holder pattern. A new row is inflated and its child views are
	 * cached in a ViewHolder tag, while a recycled row reuses the cached views.
	 */
	private View bulidItemView(List<Comment> dataSource, int position, View convertView, ViewGroup parent) {

		Comment comment = dataSource.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.reply = (TextView) convertView.findViewById(R.id.comment_item_reply);
			holder.icon = (CircleNetworkImageView) convertView.findViewById(R.id.comment_item_icon);
			holder.icon.setDefaultImageResId(R.drawable.module_my_info);
			holder.icon.setErrorImageResId(R.drawable.module_my_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Comment type 0 is a plain comment dated by commentDate. Any other type is a reply dated
		// by replyDate and prefixed with the replied-to nickname in a coloured span.
		if (comment.getCommentType() == 0) {
			// Clearing the image first drops whatever a recycled row showed before the avatar URL
			// is set.
			holder.icon.setImageUrl(null, RequestManager.getImageLoader());
			holder.name.setText(comment.getCommentNickName());
			// The stored date is taken as milliseconds since the epoch and shown as yyyy-MM-dd
			// HH:mm:ss.
			Date date = new Date(Long.valueOf(comment.getCommentDate()));
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			holder.reply.setText(Html.fromHtml(comment.getContentText()));
			if (comment.getCommentHeaderUrl() != null) {
				holder.icon.setImageUrl(URLManager.getRealUrl(comment.getCommentHeaderUrl()), RequestManager.getImageLoader());
			} else {
				holder.icon.setImageUrl(null, RequestManager.getImageLoader());
			}
		} else {
			String text = "回复<font color=\"#004EC5\"> @" + comment.getReplyNickName() + "</font>：" + comment.getContentText();
			holder.name.setText(comment.getCommentNickName());
			Date date = new Date(Long.valueOf(comment.getReplyDate()));
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			holder.reply.setText(Html.fromHtml(text));
			holder.icon.setDefaultImageResId(R.drawable.module_my_info);
			if (comment.getCommentHeaderUrl() != null) {
				holder.icon.setImageUrl(URLManager.getRealUrl(comment.getCommentHeaderUrl()), RequestManager.getImageLoader());
			}
		}
		return convertView;
	}

	private void gotoCommentActivity(int position) {
		// Opens the publish screen in reply mode (comment_type 1), aimed at the tapped comment's
		// author. The result comes back under KEY_REQUEST_REPLY.
		Intent intent = new Intent().setClass(getActivity(), PublishComment.class);
		intent.putExtra("informationId", mInformationVo.getInformation().getId().toString());
		intent.putExtra("comment_type", 1);
		intent.putExtra("replyUserId", mComments.get(position).getCommentUserId().toString());
		startActivityForResult(intent, KEY_REQUEST_REPLY);
	}

	class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView reply;
		public CircleNetworkImageView icon;

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Empty callback hook, because getNextPage reads the comment list from the return value of
	 * access.
	 */
	@Override
	public void onResultAccept(String result, int... what) {

	}

	@Override
	public void onErrorResponseAccept(String result, int... what) {

	}
}
