/*
 * Shows the comments on one information item in a pull-to-refresh list with an inline reply box.
 * Pages load through SquareCommentListModel, and new comments are posted over HTTP. onCreateView
 * builds the views and adapter, then the model, then starts the first load behind a wait dialog.
 * The model reports each result to mBdLoadDataCallBack, which fills the adapter and broadcasts the
 * total comment count. Tapping a row makes that comment the reply target, submitComment sends
 * either a plain comment or a reply, and a successful post reloads the list, as does an
 * EventRefreshData event.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.SquareCommentListAdapter;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.eventbus.EventRefreshCommentNum;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.linkage.model.SquareCommentListModel;
import com.aldelin.linkage.model.SquareCommentListWrap;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.ToastUtil;
import com.aldelin.mobile.library.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragmentComment2 extends SquareDetailBaseFrame {
	private Context mContext;
	SquareCommentListModel mModel;
	/**
	 * Set when a wait dialog has been requested, so dismissDialog posts a close event only after a
	 * matching open.
	 */
	boolean bShowDialog = false;
	boolean bFirst = true;
	private int action;
	private int currentPosition;
	private PullToRefreshListView mPullRefreshListView;
	private EditText reply_input;
	private View tv_submit;
	/**
	 * The comment being replied to, where null means the next submit is a plain comment. A row tap
	 * sets it, and each submit clears it.
	 */
	private Comment mCurrComment;
	private SquareCommentListAdapter adapter;
	public static final int TAG_ADD_COMMENT = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Order matters here: initView creates the adapter that mBdLoadDataCallBack fills, and
		// initModel must run before loadData uses mModel.
		this.initView(view);
		initModel();
		loadData();
		return view;
	}

	private void initModel() {
		mModel = new SquareCommentListModel(SquareFragmentComment2.this);
		mModel.setLoadDataCallBack(mBdLoadDataCallBack);
	}

	/**
	 * Copies the model's total comment count into the shown information and broadcasts it with the
	 * item id. A total of 0 is skipped, so the stored count keeps its previous value, and the long
	 * total is narrowed to int for the event.
	 */
	private void notifyCommentNumChanged() {
		if (this.getInformationVo() != null) {
			if (this.getInformationVo().getInformation() != null) {
				long num = mModel.getData().getTotalNumber();
				if (num > 0) {
					this.getInformationVo().getInformation().setCommentNum(num);
					EventRefreshCommentNum mEventRefreshCommentNum = new EventRefreshCommentNum();
					mEventRefreshCommentNum.num = (int) num;
					mEventRefreshCommentNum.informId = this.informationId;
					EventDispatchManager.instance().postEvent(
							mEventRefreshCommentNum);
				}

			}
		}
	}

	BdLoadDataCallBack<SquareCommentListWrap> mBdLoadDataCallBack = new BdLoadDataCallBack<SquareCommentListWrap>() {
		@Override
		public void callback(SquareCommentListWrap bdLoadDataResponeModel) {
			dismissDialog();
			if (mPullRefreshListView != null) {
				mPullRefreshListView.showLoadingView(false);
			}
			// A null result means the load failed, and the model's error code and text then decide
			// whether a toast appears.
			if (bdLoadDataResponeModel != null) {
				adapter.setList((ArrayList<Comment>) bdLoadDataResponeModel
						.getList());
				adapter.notifyDataSetChanged();
				SquareFragmentComment2.this.notifyCommentNumChanged();
			} else {
				handleLoadDataFailed();
			}

		}
	};

	@Override
	protected int getFragmentViewResId() {
		return R.layout.square_detail_comment_2;
	}

	@Override
	public void refreshView(View view) {
		View v = view.findViewById(R.id.tab_line_2);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View view) {
		View v = view.findViewById(R.id.tab_line_2);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.square_detail_comment_list);
		View emView = LayoutInflater.from(mContext).inflate(R.layout.item_empty, null);
		mPullRefreshListView.setEmptyView(emView);
		View loadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_data_view, null);
		mPullRefreshListView.setLoadingView(loadingView);
		// Mode BOTH enables pulling down to reload and pulling up to load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置列表适配器
		adapter = new SquareCommentListAdapter(getActivity(), this);
		mPullRefreshListView.setAdapter(adapter);
		applyScrollListener();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
						String label = "上次刷新：" + StringUtils.SimpleDateFormat(new Date());
						// 上次刷新完成的时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						/**
						 * PULL_FROM_START：下拉刷新 PULL_FROM_END：上拉加载更多
						 */
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
							refresh(true);
						}
						// Pull-up loads more with load type 2, while pull-down refresh and the
						// first load use type 1.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							SquareFragmentComment2.this.loadMore(2);
						}
						// The indicator closes after a fixed 1000 ms delay whether or not the load
						// has finished. loadMore may already have closed it when the model was
						// busy.
						mPullRefreshListView.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										refreshView.onRefreshComplete();
									}
								}, 1000);
					}
				});
		mPullRefreshListView.setOnItemClickListener(mCommentItemClickListener);

		reply_input = (EditText)view.findViewById(R.id.reply_input);
		tv_submit = view.findViewById(R.id.tv_submit);
		if(tv_submit != null)tv_submit.setOnClickListener(this);
	}
	private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first two list positions are not comments, so position p maps to comment p-2 and
			// positions above size+1 are ignored. With 3 comments, positions 2 to 4 pick comments
			// 0 to 2, and position 5 does nothing.
			if (position >= 2) {
				if (mModel != null) {
					if (mModel.getData() != null) {
						if (mModel.getData().getList() != null) {
							List<Comment> mComments = mModel.getData().getList();
							if (position <= mComments.size() + 1) {
								Comment mComment = mComments.get(position - 2);
								if (mComment != null) {
									// The user's own comments cannot be reply targets. Any other
									// comment becomes mCurrComment, and the input hint names its
									// author.
									if (("" + mComment.getCommentUserId())
											.equals(MyApplication.instance()
													.getUserId_2())) {
										ActivityUtils.showTip("您不能回复自己",
												false);
									} else {
										mCurrComment = mComment;
										reply_input.setHint("回复:" +mCurrComment.getCommentNickName()+":");
									}
								}
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onResultAccept(String result, int... what) {
		super.onResultAccept(result, what);
		// what[0] carries the request tag, and only TAG_ADD_COMMENT is handled. A response with
		// success true shows a tip and reloads the list through refresh(true).
		switch (what[0]) {
			case TAG_ADD_COMMENT:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						ActivityUtils.showTip("评论成功", false);
						refresh(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onErrorResponseAccept(String result, int... what) {
		super.onErrorResponseAccept(result, what);
		// A null error body shows nothing for a failed post.
		switch (what[0]) {
			case TAG_ADD_COMMENT:
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// The failure message is shown when the error body reports
						// success false together with an errDesc.
						if (!json.getBoolean("success")) {
							ActivityUtils.showTip("评论失败" + json.getString("errDesc"),
									false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	protected void refreshSquareDetailData4Self() {
	}

	private void applyScrollListener() {
		if (mPullRefreshListView != null) {
			// Image loading keeps running during normal scrolling and pauses only during a fling.
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
					.getInstance(), false, true));
		}
	}

	/**
	 * Only true triggers a load, so refresh(false) does nothing. No wait dialog is opened here,
	 * and callers that want one call posEventWait first.
	 */
	public void refresh(boolean bShowWaiting) {
		if (bShowWaiting) {
			mModel.loadData(1, this
					.getInformationId());
		}
	}

	private void loadMore(int loadType) {
		// A load already in progress is not started twice: the user gets a toast and the pull
		// indicator closes at once.
		if (!mModel.isIdle()) {
			Toast.makeText(mContext, "正在加载数据", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		} else {
			mModel.loadData(loadType, this.getInformationId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Posts the close event (what 0) only when posEventWait opened a dialog. The flag is then
	 * cleared, so repeated callbacks post it once.
	 */
	private void dismissDialog() {
		if (bShowDialog) {
			bShowDialog = false;
			EventWaitDialog mEventRefreshWaitDialog = new EventWaitDialog();
			mEventRefreshWaitDialog.what = 0;
			EventDispatchManager.instance().postEvent(mEventRefreshWaitDialog);
		}
	}

	/**
	 * Shows the model's error text only when the error code is non-zero and the text is not empty;
	 * otherwise the failure is silent.
	 */
	private void handleLoadDataFailed() {
		if (mModel != null) {
			int errorCode = mModel.getErrorCode();
			String msg = mModel.getErrorString();
			if (errorCode != 0 && !TextUtils.isEmpty(msg))
				ToastUtil.toast(mContext, msg, Toast.LENGTH_SHORT);
		}
	}

	private void loadData() {
		posEventWait();
		mModel.loadData(1, this.getInformationId());
	}

	/**
	 * Opens the wait dialog through an event (what 1) and marks it so the next load callback
	 * closes it.
	 */
	private void posEventWait() {
		String msg = "正在加载数据...";
		bShowDialog = true;
		EventWaitDialog mEventWaitDialog = new EventWaitDialog();
		mEventWaitDialog.what = 1;
		mEventWaitDialog.msg = msg;
		EventDispatchManager.instance().postEvent(mEventWaitDialog);
	}

	/**
	 * Event handler that reloads the list, showing the wait dialog first when the event asks for
	 * it.
	 */
	public void onEventMainThread(EventRefreshData mEventRefreshData) {
		if (mEventRefreshData != null) {
			if (mEventRefreshData.bShowWaiting) {
				posEventWait();
			}
			refresh(true);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_submit:
				submitComment();
				break;
		}
	}

	/**
	 * Sends the trimmed text of reply_input as a plain comment, or as a reply to mCurrComment with
	 * commentType 1 and replyUserId. Blank or whitespace-only text only shows a tip, and the
	 * header URL is sent only when it is non-empty. The input, hint and reply target are reset
	 * before the request is issued, so they stay reset whatever the response. The outcome arrives
	 * in onResultAccept or onErrorResponseAccept under TAG_ADD_COMMENT.
	 */
	private void submitComment() {
		String commentType = "0";
		String replyUserId = "";
		if(mCurrComment != null){
			commentType = "1";
			replyUserId = ""+mCurrComment.getCommentUserId();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (reply_input.getText().toString().trim() != null
				&& !reply_input.getText().toString().trim().equals("")) {
			params.put("contentText", reply_input.getText().toString().trim());
			params.put("informationId", informationId);
			params.put("commentUserId", MyApplication.instance().getUserId_2());
			params.put("commentType", commentType);
			String headerUrl = MyApplication.instance().getUserPreferences()
					.getUserHeaderUrl();
			if (!TextUtils.isEmpty(headerUrl)) {
				params.put("commentHeaderUrl", headerUrl);
			}

			if ("1".equals(commentType))
				params.put("replyUserId", replyUserId + "");

			reply_input.setText("");
			reply_input.setHint("评论:");
			mCurrComment = null;
			OkHttpExecutor.getInstance().execRequest(URLManager.getAction(R.string.action_add_comment), params, Utils.getString(R.string.waiting), this, false, SquareFragmentComment2.this, new int[]{TAG_ADD_COMMENT});
		} else {
			ActivityUtils.showTip("请输入内容！", false);
		}
	}
}
