/*
 * Shows a paged list of information posts from the server and lets a signed-in user follow,
 * unfollow, praise, reply to or open each one. The list request is picked once, from a type number
 * passed to the constructor, and is kept in the fragment arguments. The adapter pulls each page
 * through getDataSource and hands back the whole loaded list, which is kept in informationVos. Row
 * clicks read the row position from the view tag and store it in currentPosition. The network
 * callbacks then use that same position to update the item locally and redraw it.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.view.module.InfoSquare.OfficialReply;
import com.aldelin.linkage.view.module.InfoSquare.PublishComment;
import com.aldelin.linkage.view.module.register.Login;
import com.aldelin.linkage.view.widget.util.DimensionUtil;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.BaseFragment;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends BaseFragment implements
		View.OnClickListener,
		HttpExecutor.Callback {

	private AutoLoadListView<InformationVo> mListView;
	private AutoLoadAdapter<InformationVo> mAdapter;
	/**
	 * The adapter's latest full data set. Clicks and callbacks index into it by adapter position,
	 * so it must be the same list the adapter draws.
	 */
	private List<InformationVo> informationVos;
	private UserPreferences userPreferences;
	/**
	 * Time in milliseconds of the last accepted row-control click, used by the 1500 ms throttle in
	 * onClick.
	 */
	private long lastClick;

	/**
	 * Position of the last accepted click, read later by onResultAccept and onActivityResult to
	 * find which item to update.
	 */
	private int currentPosition;
	/**
	 * String resource id of the server action used to load the list; 0 when the constructor type
	 * matched no case.
	 */
	private int action;

	/**
	 * Opens the detail screen for a tapped row, using the row id as the index into informationVos.
	 * Nothing happens apart from the login prompt when no user is signed in.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (isLogin()) {
				InformationVo informationVo = informationVos.get((int) id);
				Intent intent = new Intent().setClass(
						getActivity(),
						SquareDetailActivity.class);
				intent.putExtra("intent_informationVo",
						informationVo);
				startActivity(intent);
			}
		}

	};

	/**
	 * 点赞
	 */
	public static final int KEY_PRAISE = 0;
	/**
	 * 关注
	 */
	public static final int KEY_ADD_ATTENTION = 1;
	/**
	 * 取消关注
	 */
	public static final int KEY_CANCEL_ATTENTION = 2;
	/**
	 * 我的关注
	 */
	public static final int KEY_MY_ATTENTION = 3;
	/**
	 * 我的点赞
	 */
	public static final int KEY_MY_PRAISE = 4;
	/**
	 * 线索列表
	 */
	public static final int KEY_SQUARE_INFO = 5;
	/**
	 * 评论提交
	 */
	public static final int KEY_REQUEST_ADD_COMMENT = 6;
	
	/**
	 * Argument key under which the list action's resource id is stored, so the no-argument
	 * constructor path can recover it.
	 */
	private static final String ARG_ACTION = "action";

	/**
	 * For the system, which recreates the fragment after a rotation or a process restore; the
	 * action comes back from the arguments in onCreate.
	 */
	public SquareFragment() {
	}

	/**
	 * @param type
	 *            判断listview的类型
	 */
	public SquareFragment(int type) {
		// Maps the list type to a server action resource. Only the clue list, my-follows and
		// my-praises types set one; other KEY values leave action at 0.
		switch (type) {
		case KEY_SQUARE_INFO:
			action = R.string.action_get_clue_list;
			break;
		case KEY_MY_ATTENTION:
			action = R.string.action_my_attention;
			break;
		case KEY_MY_PRAISE:
			action = R.string.action_my_praise;
			break;
		default:
			break;
		}
		// Stores the action in the arguments rather than relying only on the field, because a
		// recreated instance is built with the empty constructor.
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_ACTION, action);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by the int constructor; this restores action on both fresh and
		// recreated instances.
		action = getArguments().getInt(ARG_ACTION);
		userPreferences = new UserPreferences(getActivity());
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.square_fragment_layout, null);
		mListView = (AutoLoadListView<InformationVo>) view
				.findViewById(R.id.square_fragment_listview);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mAdapter = initAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView
				.setonRefreshListener(new AutoLoadListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh resets the adapter and ends the refresh indicator right
						// away, without waiting for the new page to arrive.
						mAdapter.resetAdapterAndRefresh();
						mListView.onRefreshComplete();
					}
				});

		return view;
	}

	/**
	 * Connects the generic auto-load adapter to this fragment: rows are drawn by bindItemView,
	 * pages are fetched by getDataSource, and each completed load replaces informationVos.
	 */
	private AutoLoadAdapter<InformationVo> initAdapter() {
		AutoLoadAdapter<InformationVo> adapter = new AutoLoadAdapter<InformationVo>(
				mListView) {

			@Override
			public View buildView(List<InformationVo> dataSource, int position,
					View convertView, ViewGroup parent) {
				return bindItemView(dataSource, position, convertView, parent);
			}

			@Override
			public GridPage<InformationVo> getNextPage(int index) {
				return getDataSource(index);
			}

			@Override
			public void onExecuteCompletely(List<InformationVo> dataSet) {
				// Assigned before delegating, so the click handlers see the new list as soon as
				// the adapter has it.
				informationVos = dataSet;

				super.onExecuteCompletely(dataSet);

			}

		};
		return adapter;
	}

	/**
	 * Fetches one page, sorted by id in descending order and filtered by the user's department. A
	 * missing user id is sent as an empty string. Returns null when access gives no response.
	 * Returns an empty GridPage when the server reports success false or the JSON cannot be
	 * parsed, and the parsed page otherwise.
	 */
	private GridPage<InformationVo> getDataSource(int pager) {
		GridPage<InformationVo> data = new GridPage<InformationVo>();
		GridPage<InformationVo> pageResult = null;
		String infoResult = null;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("page", pager + "");
		maps.put("sidx", "id");
		maps.put("sord", "desc");
		maps.put("departmentNo", userPreferences.getUserDepartmentNo());
		maps.put("userId",
				null == userPreferences.getUserId() ? "" : userPreferences
						.getUserId().toString());

		// The fragment itself is passed as the HttpExecutor callback for this request.
		infoResult = OkHttpComment.Instance().access(
				URLManager.getAction(action), maps, this);
		if (null == infoResult) {
			pageResult = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(infoResult);
				if (jsonObject.getBoolean("success")) {

					String gridPage = jsonObject.getJSONObject("module")
							.toString();
					// Date fields inside the page JSON are parsed with the day-only pattern
					// yyyy-MM-dd.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
							.create();
					data = gson
							.fromJson(
									gridPage,
									new TypeToken<GridPage<InformationVo>>() {
									}.getType());
				}
			} catch (JSONException e) {
				Log.e("jsonError", e.getStackTrace().toString());
				if (null != infoResult) {
					// On a parse failure the raw response text is shown to the user as a tip.
					ActivityUtils.showTip(infoResult, false);
				}
			}
			pageResult = data;
		}

		return pageResult;

	}

	/**
	 * Builds or recycles one row with the view-holder pattern. Child lookups happen only when a
	 * new row is inflated; every call rebinds all values, so no stale data survives from a
	 * recycled row.
	 */
	private View bindItemView(List<InformationVo> dataSource, int position,
			View convertView, ViewGroup parent) {

		InformationVo informationVo = dataSource.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.square_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.square_list_item_name);// 名称
			holder.time = (TextView) convertView
					.findViewById(R.id.square_list_item_time);// 时间
			holder.attention = (ImageView) convertView
					.findViewById(R.id.square_list_item_attention);// 关注和取消
			holder.content = (TextView) convertView
					.findViewById(R.id.square_list_item_content);// 内容
			holder.reply = (TextView) convertView
					.findViewById(R.id.square_list_item_operate_reply);// 回复
			holder.comment = (TextView) convertView
					.findViewById(R.id.square_list_item_operate_comment);// 评论

			holder.praise = (TextView) convertView
					.findViewById(R.id.square_list_item_operate_praise);// 点赞和取消

			holder.ll_attach_file = (LinearLayout) convertView
					.findViewById(R.id.ll_attach_file);
			ViewGroup.LayoutParams params = holder.ll_attach_file.getLayoutParams();
			// Makes the attachment strip as tall as one third of the screen width; for example, a
			// 1080 px wide screen gives 360 px.
			params.height = DimensionUtil.getScreenWidth() / 3;
			holder.ll_attach_file.setLayoutParams(params);

			holder.images = new NetworkImageView[3];
			holder.images[0] = (NetworkImageView) convertView
					.findViewById(R.id.square_list_item_image_first);
			holder.images[1] = (NetworkImageView) convertView
					.findViewById(R.id.square_list_item_image_second);
			holder.images[2] = (NetworkImageView) convertView
					.findViewById(R.id.square_list_item_image_third);
			
			holder.icon = (CircleNetworkImageView) convertView
					.findViewById(R.id.square_list_item_icon);
			// The default and error images are both the generic profile icon, so a missing or
			// failed avatar still shows something.
			holder.icon.setDefaultImageResId(R.drawable.module_my_info);
			holder.icon.setErrorImageResId(R.drawable.module_my_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (informationVo.getPublishUserHeaderUrl() != null) {
			holder.icon.setImageUrl(
					URLManager.getRealUrl(informationVo
							.getPublishUserHeaderUrl()),
					RequestManager.getImageLoader());
		} else {
			// Setting a null URL clears the image of a recycled row, so it does not keep a
			// previous user's avatar.
			holder.icon.setImageUrl(null, RequestManager.getImageLoader());
		}

		holder.name.setText(informationVo.getInformation().getNickName());// 名称
		// The publish date is read as epoch milliseconds and shown in local time, with seconds.
		Date date = new Date(Long.valueOf(informationVo.getInformation()
				.getPublishDate()).longValue());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		holder.time.setText(dateFormat.format(date));// 时间
		holder.content.setText(informationVo.getInformation()
				.getContentText());// 内容
		// A concern state of 0 means not followed; any other value shows the followed icon.
		if (informationVo.getConcernState() == 0) {

			holder.attention.setImageResource(R.drawable.attention);
		} else {
			holder.attention.setImageResource(R.drawable.attentioned);
		}
		// A praise state of 0 means not yet praised; any other value shows the pressed icon beside
		// the count.
		if (informationVo.getPraiseState() == 0) {
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.prise), null, null, null);
		} else {
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.prise_press), null, null, null);
		
		}
		holder.praise
				.setText(informationVo.getInformation().getPraiseNum().toString());//点赞
		holder.comment
				.setText(informationVo.getInformation().getCommentNum().toString());//评论
		
		
		
		if(informationVo.getHasImgAttach()){
			
			holder.ll_attach_file.setVisibility(View.VISIBLE);
			
			  // Loads at most the first three attachment images. Backslashes in the stored file
			  // path become forward slashes to form the URL.
			  for (int i = 0; i < informationVo.getImgAttachFiles().size()&& i<3; i++) {
			  
			  holder
			  .images[i].setImageUrl(informationVo.getImgAttachFiles().get(i).getPhysicsFullFileName().replace("\\",
			  "/"), RequestManager.getImageLoader());
			 
		  }
			 
			// Slots past the attachment count are made INVISIBLE rather than GONE, so the filled
			// slots keep their place. For example, two attachments leave the third slot blank.
			for(int j = 0; j < 3 ;j++){
				
				if(j<informationVo.getImgAttachFiles().size()){
					
					holder.images[j].setVisibility(View.VISIBLE);
				}else{
					holder.images[j].setVisibility(View.INVISIBLE);
				}
				
			}
			
		}else{
			
			// With no image attachment the strip collapses fully.
			holder.ll_attach_file.setVisibility(View.GONE);
		}

		// Tags and listeners are rebound on every bind, because a recycled row would otherwise
		// still carry an older position.
		setOnClickAndTagToView(position, holder);
		
		
		return convertView;
	}

	/**
	 * 绑定监听事件
	 */
	private void setOnClickAndTagToView(int position, ViewHolder holder) {
		// Each control is tagged with its adapter position, which onClick reads back to find the
		// item.
		for (int i = 0; i < holder.images.length; i++) {

			holder.images[i].setOnClickListener(this);
			holder.images[i].setTag(position);
		}
		holder.attention.setOnClickListener(this);
		holder.reply.setOnClickListener(this);
		holder.comment.setOnClickListener(this);
		holder.praise.setOnClickListener(this);

		holder.attention.setTag(position);
		holder.reply.setTag(position);
		holder.comment.setTag(position);
		holder.praise.setTag(position);
	}

	/**
	 * item中控件点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Ignores a click that comes within 1.5 s of the last accepted one and shows a tip
		// instead. lastClick advances only on accepted clicks, so the rejected clicks do not
		// extend the wait.
		if (System.currentTimeMillis() - lastClick <= 1500) {
			ActivityUtils.showTip(R.string.e_quickclick, false);
		} else {
			lastClick = System.currentTimeMillis();
			currentPosition = (Integer) v.getTag();
			int vId = v.getId();
			
			switch (vId) {
			case R.id.square_list_item_attention:
				if (isLogin()) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("informationId",
							informationVos.get(currentPosition)
									.getInformation().getId().toString());
					params.put("concernUserId",
							userPreferences.getUserId().toString());
					// These locals shadow the list action field, so the list's own request stays
					// unchanged.
					int action;
					int key;
					// Follow toggles: not followed sends add-concern and followed sends
					// cancel-concern. The key tells onResultAccept which state to store.
					if (informationVos.get(currentPosition)
							.getConcernState() == 0) {
						action = R.string.action_add_concern;
						key = KEY_ADD_ATTENTION;
					} else {
						action = R.string.action_cancel_concern;
						key = KEY_CANCEL_ATTENTION;
					}
					OkHttpExecutor.getInstance().execRequest(action, params,
							Utils.getString(R.string.waiting), this, false,
							this, key);
				}
				break;

			case R.id.square_list_item_operate_reply:
				if (isLogin()) {
					Intent i = new Intent(getActivity(), OfficialReply.class);

					// Passes the whole item object under the extra name informationId.
					i.putExtra("informationId",
							informationVos.get(currentPosition));
					startActivity(i);

				}
				break;
			case R.id.square_list_item_operate_comment:
				if (isLogin()) {
					InformationVo informationVo = informationVos
							.get(currentPosition);
					Intent intent = new Intent().setClass(getActivity(),
							SquareDetailActivity.class);
					intent.putExtra("intent_informationVo",
							informationVo);
					startActivity(intent);
				}
				break;
			case R.id.square_list_item_operate_praise:
				if (isLogin()) {
					// A praise request goes out only for items not yet praised; praise cannot be
					// undone from here.
					if (informationVos.get(currentPosition)
							.getPraiseState() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put(
								"informationId",
								informationVos.get(currentPosition)
										.getInformation().getId().toString());
						params.put("praiseUserId", userPreferences.getUserId().toString());
						OkHttpExecutor.getInstance().execRequest(
								URLManager.getAction(R.string.action_praise),
								params, Utils.getString(R.string.waiting),
								this, false, this, KEY_PRAISE);
					} else {
						ActivityUtils
								.showTip("你已点赞", false);

					}

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转到评论界面
	 */
	private void gotoCommentActivity() {
		Intent intent = new Intent().setClass(getActivity(),
				PublishComment.class);
		intent.putExtra("informationId",
				informationVos.get(currentPosition).getInformation().getId()
						.toString());
		startActivityForResult(intent, KEY_REQUEST_ADD_COMMENT);
	}

	@Override
	public void onResultAccept(String response, int... requestCode) {

		// The first request code is the key given to execRequest. Updates assume currentPosition
		// still points at the item that was clicked.
		switch (requestCode[0]) {
		case KEY_PRAISE:

			try {
				JSONObject praiseJson = new JSONObject(response);
				if (praiseJson.getBoolean("success")) {
					informationVos.get(currentPosition).setPraiseState(1L);
					
					// Bumps the shown count locally instead of reloading; for example, 4 praises
					// become 5.
					informationVos
							.get(currentPosition).getInformation().setPraiseNum(informationVos
									.get(currentPosition).getInformation().getPraiseNum() + 1L);
					
					ActivityUtils.showTip("点赞成功", false);
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case KEY_ADD_ATTENTION:
			try {
				JSONObject addJSonObject = new JSONObject(response);
				if (addJSonObject.getBoolean("success")) {
					// Follow state is changed locally and then redrawn; a JSON error leaves the
					// item unchanged.
					informationVos.get(currentPosition).setConcernState(1L);
					ActivityUtils.showTip("关注成功", false);
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case KEY_CANCEL_ATTENTION:
			try {
				JSONObject cancelJsonObject = new JSONObject(response);
				if (cancelJsonObject.getBoolean("success")) {
					informationVos.get(currentPosition).setConcernState(0L);
					ActivityUtils.showTip("取消关注成功", false);
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onErrorResponseAccept(String response, int... requestCode) {
		// Shows the server's error text only when some text came back.
		if (null != response) {
			ActivityUtils.showTip(response, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// Only a successful editor result with data whose result flag is true counts as a new
		// comment.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case KEY_REQUEST_ADD_COMMENT:
					boolean result = data.getBooleanExtra(
							"result", false);
					if (result) {
						// Raises the comment count of the current item by one locally, for example
						// from 7 to 8, before redrawing.
						informationVos
								.get(currentPosition)
								.getInformation()
								.setCommentNum(
										informationVos
												.get(currentPosition)
												.getInformation()
												.getCommentNum() + 1L);
						mAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Treats an empty user id as signed out. In that case it shows a tip, opens the login screen
	 * and returns false, so the caller skips its action.
	 */
	private boolean isLogin() {
		boolean islogin = true;
		if (TextUtils.isEmpty(userPreferences.getUserId())) {
			ActivityUtils.showTip("请先登录", false);
			Intent intent = new Intent( getActivity(),Login.class);
			startActivity(intent);
			islogin = false;
		}
		return islogin;
	}

	/**
	 * Caches one row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView name;// 名称
		public TextView time;// 时间
		public ImageView attention;// 关注和取消
		public TextView content;// 内容
		public TextView reply;// 回复
		public TextView comment;// 评论
		public TextView praise;// 点赞和取消
		public NetworkImageView[] images;
		public CircleNetworkImageView icon;
		
		public LinearLayout ll_attach_file;

	}

	/**
	 * Reloads the list through the adapter; it can only be used after onCreateView has created
	 * mAdapter.
	 */
	public void refresh() {
		mAdapter.resetAdapterAndRefresh();

	}

}
