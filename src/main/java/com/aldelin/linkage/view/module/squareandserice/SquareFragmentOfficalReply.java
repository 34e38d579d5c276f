/*
 * Shows the official handling steps of one information item as a timeline list and lets its
 * publisher rate the handling. onCreateView binds the rating controls and starts a fetch keyed by
 * the information id. onResultAccept then branches on the request tag: TAG_GET_INFO parses the
 * module into informationStepVo and builds the list adapter, and TAG_DUBBO reports the outcome of
 * a rating. dubbo writes the chosen rating into informationStepVo before sending, so the success
 * path can show it and both failure paths reset it to 0.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationStep;
import com.aldelin.linkage.common.entity.InformationStepVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.view.widget.adapter.AutoAdapter;
import com.aldelin.linkage.view.widget.adapter.ViewHolder;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own HTTP callback and click listener, and tells requests apart by the tag passed
 * as the last argument of execRequest, which the callbacks read as args[0].
 */
public class SquareFragmentOfficalReply extends SquareDetailBaseFrame implements
		HttpExecutor.Callback {

	private ListView mListView;

	private AutoAdapter<InformationStep> mAdapter;

	private Context mContext;

	private View comment_container;// 评论容器
	private View ll_comment;// 添加评论
	private TextView tv_submit;// 提交评论
	private TextView tv_comment;// 评论

	private RatingBar ratingBar;// 评分

	private TextView state_desc;// 警情状态描述
	private int currentPosition;
	private int action;

	public static final String TAG_INFORMATION = "informationId";
	public static final int TAG_DUBBO = 100;// 评分
	public static final int TAG_GET_INFO = 101;// 页面数据
	/**
	 * Null until the first successful fetch; dubbo stores the pending score here, and the
	 * callbacks and buildView read or reset it.
	 */
	private InformationStepVo informationStepVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every lookup below expects the inflated view to hold these ids; tv_comment and tv_submit
		// are used without a null check.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		comment_container = view.findViewById(R.id.comment_container);
		ll_comment = view.findViewById(R.id.ll_comment);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		// Both the comment and submit texts route to onClick, which sends the rating either way.
		tv_comment.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		state_desc = (TextView) view.findViewById(R.id.state_desc);
		// state_desc stays hidden until a fetch brings a non-empty official reply.
		if (state_desc != null) {
			state_desc.setVisibility(View.GONE);
		}
		View line = view.findViewById(R.id.tab_line_1);
		if (line != null) {
			line.setVisibility(View.VISIBLE);
		}
		mListView = (ListView) view.findViewById(R.id.squarelist);

		// The fetch starts only after all views are bound, because its callback writes to them.
		initData();
		return view;
	}

	@Override
	protected int getFragmentViewResId() {
		return R.layout.square_detail_offical_reply;
	}

	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TAG_INFORMATION, getInformationId());
		OkHttpExecutor.getInstance().execRequest(
				URLManager.getAction(R.string.action_get_Official_list), map,
				Utils.getString(R.string.waiting), this, false, this, TAG_GET_INFO);
	}

	// 获取数据回调
	@Override
	public void onResultAccept(String result, int... args) {
		super.onResultAccept(result, args);
		try {
			JSONObject jsonObject;
			// args[0] is the tag given to execRequest; any other tag falls to default and is
			// ignored.
			switch (args[0]) {
				case TAG_DUBBO:
					jsonObject = new JSONObject(result);
					// "success" is read as a required key; if it is absent getBoolean throws
					// JSONException, which is caught below and only printed.
					if (jsonObject.getBoolean("success")) {
						ActivityUtils.showTip("评分成功！", false);
						comment_container.setVisibility(View.VISIBLE);
						ll_comment.setVisibility(View.VISIBLE);
						// Shows the score dubbo stored before sending, e.g. a rating of 4.5 was
						// stored as 4 and is shown as 4 stars.
						ratingBar.setRating(informationStepVo.getScore());
						ratingBar.setEnabled(false);
						tv_comment.setText("已评分");
						tv_comment.setEnabled(false);
						tv_submit.setVisibility(View.GONE);
					} else {
						if (informationStepVo != null) {
							// Reset to 0 so buildView does not show the failed rating as already
							// given.
							informationStepVo.setScore(0L);
						}
						ActivityUtils.showTip("评分失败：" + result, false);
					}
					break;
				case TAG_GET_INFO:
					jsonObject = new JSONObject(result);

					GsonBuilder gson = new GsonBuilder();
					// Date fields inside the module are parsed with the pattern yyyy-MM-dd.
					gson.setDateFormat("yyyy-MM-dd");
					Gson gsonV = gson.create();
					if (jsonObject.getBoolean("success")) {
						informationStepVo = gsonV.fromJson(jsonObject.getString("module"), InformationStepVo.class);
						if (informationStepVo != null) {
							// A fresh adapter replaces the previous one on each successful fetch.
							mAdapter = initAdapter();
							mListView.setAdapter(mAdapter);
						}
						if (state_desc != null && informationStepVo != null) {
							// The reply is read only when the module parsed to a non-null
							// value, like the adapter setup above.
							String sReply = informationStepVo.getOfficialReply();

							// 行政办理反馈意见
							if (!StringUtils.isEmpty(sReply)) {
								state_desc.setText(sReply);
								state_desc.setVisibility(View.VISIBLE);
							} else {
								state_desc.setVisibility(View.GONE);
							}
						}
					} else {
						ActivityUtils.showTip("获取信息失败：" + result, false);
					}
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponseAccept(String errorInfo, int... args) {
		super.onErrorResponseAccept(errorInfo, args);
		// Same tags as onResultAccept; here the request itself failed.
		switch (args[0]) {
			case TAG_DUBBO:
				if (informationStepVo != null) {
					// Same rollback as when the server answers with success false.
					informationStepVo.setScore(0L);
				}
				ActivityUtils.showTip("评分失败：" + errorInfo, false);
				break;
			case TAG_GET_INFO:
				ActivityUtils.showTip("获取信息失败：" + errorInfo, false);
				break;
			default:
				break;
		}

	}

	/**
	 * Builds a list adapter over the parsed steps; informationStepVo must be non-null, which the
	 * only caller checks. buildView runs for each displayed row and also resets the shared rating
	 * controls each time, so those controls follow informationStepVo rather than the row.
	 */
	private AutoAdapter<InformationStep> initAdapter() {
		AutoAdapter<InformationStep> mAdapter = new AutoAdapter<InformationStep>(
				getActivity(), R.layout.official_reply_item_layout_new,
				informationStepVo.getInformationSteps()) {

			@Override
			public void buildView(ViewHolder holder, final InformationStep data) {
				// 状态为2 并且发布者是当前用户时 显示评分
				if (informationStepVo.getInformationState() == 2
						&& mInformationVo != null
						&& mInformationVo.getInformation()
						.getPublishUserId()
						.toString()
						.equals(MyApplication.instance()
								.getUserId_2())) {
					comment_container.setVisibility(View.VISIBLE);
				} else {
					comment_container.setVisibility(View.GONE);
				}
				// A nonzero score overrides the choice above: the area is shown as read-only with
				// the stored score.
				if (informationStepVo.getScore() != 0) {
					// 已经评分的，显示评分
					comment_container.setVisibility(View.VISIBLE);
					ll_comment.setVisibility(View.VISIBLE);
					ratingBar.setRating(informationStepVo.getScore());
					ratingBar.setEnabled(false);
					tv_comment.setText("已评分");
					tv_comment.setEnabled(false);
					tv_submit.setVisibility(View.GONE);
				}
				ImageView icon = (ImageView) holder.findViewById(R.id.imv_time_point);
				TextView tv_progress = (TextView) holder
						.findViewById(R.id.tv_progress);
				TextView tv_reply = (TextView) holder.findViewById(R.id.tv_reply);
				if (tv_reply != null) {
					// The reply text is hidden in every row of this list.
					tv_reply.setVisibility(View.GONE);
				}
				String sUserName = data.getUserName();
				// An empty user name becomes "" so the row shows only the org, e.g. "" + four
				// spaces + org name.
				if (StringUtils.isEmpty(sUserName))
					sUserName = "";
				String sOrg = sUserName + "    " + data.getOrgName();
				holder.setValueToTextView(R.id.tv_org, sOrg);
				// createDate must be a decimal millisecond count; Long.parseLong throws
				// NumberFormatException on null or other text, and nothing here catches it.
				holder.setValueToTextView(R.id.tv_time, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date(Long
						.parseLong(data.getCreateDate()))));

				// State 2 shows closed in green with the selected icon, state 1 shows accepted in
				// blue and leaves the icon as it is, and any other state shows not accepted in
				// black with the normal icon.
				if (data.getState() == 2) {
					icon.setImageResource(R.drawable.timeline_select);
					tv_progress.setText("结案");
					tv_progress.setTextColor(getResources()
							.getColor(R.color.green));
				} else if (data.getState() == 1) {
					tv_progress.setText("受理");
					tv_progress
							.setTextColor(getResources().getColor(R.color.blue));
				} else {
					icon.setImageResource(R.drawable.timeline_normal);
					tv_progress.setText("未受理");
					tv_progress.setTextColor(getResources()
							.getColor(R.color.black));
				}
			}
		};
		return mAdapter;
	}

	@Override
	protected void refreshSquareDetailData4Self() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_comment:
			// Both ids send the same rating request.
			case R.id.tv_submit:
				dubbo();
				break;
		}
	}

	/**
	 * Sends the rating truncated to an int, e.g. 3.5 becomes "3", and stores the same truncated
	 * value as a long before the request so the result callbacks can show or reset it.
	 */
	private void dubbo() {
		UserPreferences userPreferences = MyApplication.instance()
				.getUserPreferences();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("score", ((int) ratingBar.getRating()) + "");
		map.put("id", informationId + "");
		map.put("publishUserId", userPreferences.getUserId());
		if (informationStepVo != null) {
			informationStepVo.setScore(((long) ratingBar.getRating()));
		}
		OkHttpExecutor.getInstance().execRequest(
				URLManager.getAction(R.string.action_dubbo_Official), map,
				Utils.getString(R.string.waiting), this, false, this, TAG_DUBBO);
	}
}
