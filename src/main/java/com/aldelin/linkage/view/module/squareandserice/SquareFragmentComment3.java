/*
 * Shows the paged comment list for one information item and lets the user post a comment, reply to
 * a comment or delete one of their own. onCreateView builds the list and adapter, wires a
 * SquareCommentListModel to a load callback and requests a full load (type 1) behind a wait
 * dialog. Each load result replaces the adapter's list, updates and broadcasts the comment count,
 * and restores the scroll position after a full load. A tap on a comment row picks it as the
 * current comment, which turns the next submit into a reply or lets it be deleted. Add and delete
 * requests go through OkHttpExecutor, and their responses come back to the tagged callbacks, where
 * success triggers a full reload.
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
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.SquareCommentListAdapter3;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.eventbus.EventRefreshCommentNum;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.linkage.model.SquareCommentListModel;
import com.aldelin.linkage.model.SquareCommentListWrap;
import com.aldelin.linkage.view.widget.util.PopWindowSelectorUtils;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.helper.UtilHelper;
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

/**
 * Implementing HttpExecutor.Callback lets this fragment receive the add and delete responses,
 * which are told apart by the tag passed to execRequest.
 */
public class SquareFragmentComment3 extends ScrollBaseFragment implements HttpExecutor.Callback {
	public static final int TAG_ADD_COMMENT = 100;
	public static final int TAG_DEL_COMMENT = 101;
	/**
	 * Set by posEventWait and cleared by dismissDialog, so the hide event is posted at most once
	 * for each wait dialog shown.
	 */
	boolean bShowDialog = false;
	private Context mContext;
	SquareCommentListModel mModel;
	boolean bFirst = true;

	
	private PullToRefreshListView mPullRefreshListView;
	private SquareCommentListAdapter3 adapter;
	private EditText reply_input;
	private View tv_submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this.getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The view and the adapter are created before the first load is requested, because the
		// load callback writes into the adapter and the list view.
		initView(view);
		this.initModel();
		this.loadData();
		return view;
	}

	private void initModel() {
		this.mModel = new SquareCommentListModel(this);
		mModel.setLoadDataCallBack(this.mBdLoadDataCallBack);
	}

	BdLoadDataCallBack<SquareCommentListWrap> mBdLoadDataCallBack = new BdLoadDataCallBack<SquareCommentListWrap>() {

		@Override
		public void callback(SquareCommentListWrap result) {
			dismissDialog();
			if (mPullRefreshListView != null) {
				mPullRefreshListView.showLoadingView(false);
			}
			
			if (result != null) {
				adapter.setList((ArrayList)result.getList());
				adapter.notifyDataSetChanged();
				notifyCommentNumChanged();
				// load type 1 is a full refresh
				if (mModel.getLoadType() == 1) {
					// Only a full load restores the scroll position, so a load-more (type 2)
					// leaves the list where the user left it.
					resumMyScroll();
				}
			} else {
				handleLoadDataFailed();
			}
		}

	};

	/**
	 * The count is written back and broadcast only when the model's total is above 0, so a total
	 * of 0 changes nothing.
	 */
	private void notifyCommentNumChanged() {
		if (this.getInformationVo() != null && this.getInformationVo().getInformation() != null) {
			long num = this.mModel.getData().getTotalNumber();
			if (num > 0) {
				this.getInformationVo().getInformation().setCommentNum(num);
				EventRefreshCommentNum mEventRefreshCommentNum=new EventRefreshCommentNum();
				// The long total is narrowed to int for the event.
				mEventRefreshCommentNum.num=(int)num;
				mEventRefreshCommentNum.informId=getInformationId();
				EventDispatchManager.instance().postEvent(mEventRefreshCommentNum);
			}
		}
	}

	@Override
	protected int getFragmentViewResId() {
		return R.layout.square_detail_comment_2;
	}

	private void initView(View view) {
		this.mPullRefreshListView = ((PullToRefreshListView) view.findViewById(R.id.square_detail_comment_list));
		View emView = LayoutInflater.from(mContext).inflate(R.layout.item_empty_bottom,null);
		this.mPullRefreshListView.setEmptyView(emView);
		View loadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_data_view,null);
		this.mPullRefreshListView.setLoadingView(loadingView);
		// 设置下拉模式
		this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new SquareCommentListAdapter3(getActivity());
		this.applyScrollListener();
		this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "上次刷新：" + StringUtils.SimpleDateFormat(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refresh(true);
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					loadMore(2);
				}
				// The pull indicator is closed after 1000 ms whether or not the load has finished.
				mPullRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		this.mPullRefreshListView.setOnItemClickListener(this.mCommentItemClickListener);

		reply_input = (EditText) view.findViewById(R.id.reply_input);
		tv_submit = view.findViewById(R.id.tv_submit);
		// Submit clicks are handled by this fragment's onClick. A layout without tv_submit simply
		// offers no submit.
		if (tv_submit != null)
			tv_submit.setOnClickListener(this);


	}

	private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// comment rows start at list position 2
			if(position >= 2){
				if(mModel !=null && mModel.getData()!=null  && mModel.getData().getList()!=null){
					List<Comment> mComments = mModel.getData().getList();
					if(position <= (mComments.size()+1)){
						Comment mComment = mComments.get(position-2);
						if(mComment!=null){
							mCurrComment= mComment;
							// The comment's user id is compared as a string with the current
							// user's id. The user's own comment opens a reply/delete popup, and
							// any other comment goes straight into reply mode.
							if((""+mComment.getCommentUserId()).equals(MyApplication.instance().getUserId_2())){
								popWindow = PopWindowSelectorUtils.popCommentSelector(
										getActivity(), reply_input,
										popItemtemClick);
							}else{
								reply_input.setHint("  回复:" + mCurrComment.getCommentNickName() + ":");
								reply_input.requestFocus();
								// Focus is requested first, and the keyboard is shown 200 ms later
								// through showSoftKeyPadR.
								reply_input.postDelayed(showSoftKeyPadR, 200);
							}
						}
					}
				}

			}
		}

	};

	Runnable showSoftKeyPadR=new Runnable() {

		@Override
		public void run() {
			UtilHelper.showSoftKeyPad(mContext, reply_input);
		}
	};

	private View.OnClickListener popItemtemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before the chosen action runs.
			popWindow.dismiss();
			int i = v.getId();
			if (i == R.id.btn_reply_comment){
				if(mCurrComment !=null){
					reply_input.setHint("  回复:" + mCurrComment.getCommentNickName() + ":");
					reply_input.requestFocus();
					reply_input.postDelayed(showSoftKeyPadR, 200);
				}
			}else if (i == R.id.btn_delete_comment) {
				deleteComment();
				mCurrComment = null;

			}
		}
	};
	PopupWindow popWindow;
	/**
	 * A non-null value marks the next submit as a reply to this comment and is the target of a
	 * delete. Submit and delete clear it.
	 */
	private Comment mCurrComment;

	@Override
	public void onResultAccept(String response, int... tag) {
		// Only the first tag is read, and it must be one passed to execRequest.
		switch (tag[0]) {
			case TAG_ADD_COMMENT:
				try
				{
					JSONObject result = new JSONObject(response);
					// A missing or non-boolean "success" throws JSONException. For an add this is
					// only printed, and for a delete a generic failure tip is shown.
					boolean status = result.getBoolean("success");

					if (status) {

						ActivityUtils.showTip("评论成功", false);
						// A successful add reloads the full list so the new comment appears.
						this.refresh(true);
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case TAG_DEL_COMMENT:
				try
				{
					JSONObject result = new JSONObject(response);
					boolean status = result.getBoolean("success");

					if (status) {
						ActivityUtils.showTip("删除评论成功", false);
						this.refresh(true);
					} else {
						ActivityUtils.showTip("删除评论失败", false);

					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					ActivityUtils.showTip("操作失败，请联系管理员", false);

				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onErrorResponseAccept(String response, int... tag) {
		switch (tag[0]) {
			case TAG_ADD_COMMENT:
				if (response != null) {
					try {
						JSONObject result = new JSONObject(response);
						boolean status = result.getBoolean("success");

						if (!status) {
							// If "errDesc" is missing, getString throws, and the failure is only
							// printed.
							ActivityUtils.showTip("评论失败" + result.getString("errDesc"), false);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			default:
				break;
		}
	}

	private void applyScrollListener() {
		if (this.mPullRefreshListView != null) {
			// The arguments keep images loading during a normal scroll and pause them during a
			// fling.
			this.mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false, true));
		}

	}

	/**
	 * With false nothing happens, and no wait dialog is posted here in either case.
	 */
	public void refresh(boolean bShowWaiting) {
		if(bShowWaiting){
			this.mModel.loadData(1,this.getInformationId());
		}
	}

	private void loadMore(int loadType) {
		// While the model is busy, the request is refused with a toast and the pull indicator is
		// closed at once.
		if (!this.mModel.isIdle()) {
			Toast.makeText(mContext, "正在加载数据", Toast.LENGTH_SHORT).show();
			this.mPullRefreshListView.onRefreshComplete();
			return;
		}
		this.mModel.loadData(loadType, this.getInformationId());
	}
	


	@Override
	public void onResume() {
		super.onResume();
	}

	private void dismissDialog() {
		if (bShowDialog) {
			bShowDialog = false;
			EventWaitDialog event = new EventWaitDialog();
			// what = 0 asks the dialog to hide, and what = 1 in posEventWait asks it to show.
			event.what = 0;
			EventDispatchManager.instance().postEvent(event);
		}
	}

	private void handleLoadDataFailed() {
		if (mModel != null) {
			int errorCode = this.mModel.getErrorCode();
			String msg = this.mModel.getErrorString();
			// A toast appears only for a non-zero error code with a non-empty message. Otherwise
			// the failure is silent.
			if (errorCode != 0 && !TextUtils.isEmpty(msg)) {
				ToastUtil.toast(this.mContext, msg, Toast.LENGTH_SHORT);
				return;
			}
		}
	}

	private void loadData() {
		// Only this initial load and an EventRefreshData event with bShowWaiting set show the wait
		// dialog, which the load callback then hides.
		this.posEventWait();
		this.mModel.loadData(1, this.getInformationId());
	}

	private void posEventWait() {
		String msg = "正在加载数据...";
		bShowDialog = true;
		EventWaitDialog event = new EventWaitDialog();
		event.what = 1;
		event.msg = msg;
		EventDispatchManager.instance().postEvent(event);
	}

	/**
	 * Handles only the refresh events whose action equals this class's fully qualified name, so
	 * other screens' refresh requests are ignored.
	 */
	public void onEventMainThread(EventRefreshData event) {
		if (event != null) {
			if (this.getClass().getName().equals(event.action)) {
				if (event.bShowWaiting) {
					this.posEventWait();
				}
				this.refresh(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		switch (i) {
			case R.id.tv_submit:
				this.submitComment();
				break;

			default:
				break;
		}
	}

	private void submitComment() {
		// Type "0" is a new comment. Type "1" is a reply and also sends the replied-to user's id.
		String commentType = "0";
		String replyUserId = "";
		if (mCurrComment != null) {
			commentType = "1";
			replyUserId = ("" + mCurrComment.getCommentUserId());
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Input that is empty after trimming is not sent, and a tip asks for content instead.
		if (reply_input.getText().toString().trim() != null && !reply_input.getText().toString().trim().equals("")) {
			params.put("contentText", reply_input.getText().toString().trim());
			params.put("informationId", this.getInformationId());
			params.put("commentUserId", MyApplication.instance().getUserId_2());
			params.put("commentType", commentType);
			String headerUrl = MyApplication.instance().getUserPreferences().getUserHeaderUrl();
			if (!TextUtils.isEmpty(headerUrl)) {
				params.put("commentHeaderUrl", headerUrl);
			}
			if ("1".equals(commentType)) {
				params.put("replyUserId", replyUserId + "");
			}
			// The input, its hint and the reply target are reset before the request goes out, so
			// the next submit starts as a new comment.
			reply_input.setText("");
			reply_input.setHint("  评论:");
			mCurrComment = null;
			// The response arrives in onResultAccept, or in onErrorResponseAccept, with
			// TAG_ADD_COMMENT.
			OkHttpExecutor.getInstance().execRequest(URLManager.getAction(R.string.action_add_comment), params, Utils.getString(R.string.waiting),this,false,this, TAG_ADD_COMMENT);
		} else {
			ActivityUtils.showTip("请输入内容！", false);
		}
	}

	private void deleteComment() {
		if (mCurrComment != null) {
			String id = ("" + mCurrComment.getId());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("tqmobile","true");
			// The target is cleared before sending, so a second tap cannot resend the same delete.
			mCurrComment = null;
			OkHttpExecutor.getInstance().execRequest(URLManager.getAction(R.string.action_del_comment), params, Utils.getString(R.string.waiting),this,false,this, TAG_DEL_COMMENT);
		}
	}

	@Override
	protected ListView getListView() {
		// Returns the inner ListView of the pull-to-refresh wrapper, or null before initView has
		// run.
		return (mPullRefreshListView!=null ? mPullRefreshListView.getRefreshableView() : null);
	}

	@Override
	protected void setAdapter() {
		// Does nothing until initView has created the list.
		if (mPullRefreshListView != null){
			mPullRefreshListView.setAdapter(adapter);
		}
	}
}
