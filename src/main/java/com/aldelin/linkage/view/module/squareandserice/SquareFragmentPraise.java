/*
 * Shows the list of users who praised one piece of information, inside a detail-page tab.
 * onCreateView builds the pull-to-refresh list and its adapter, then creates a
 * SquarePriseListModel and starts the first load behind a wait dialog. The model reports back
 * through mBdLoadDataCallBack, which fills the adapter and pushes the total praise count into the
 * shared information object and onto the event bus. Pull-down, pull-up and two event-bus handlers
 * all lead to mModel.loadData: reloads from the start pass 1, and pull-up passes 2. bShowDialog
 * pairs each wait dialog that is shown with the single hide event sent when the next callback
 * arrives.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.SquarePriseListAdapter;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.linkage.eventbus.EventRefreshPriseList;
import com.aldelin.linkage.eventbus.EventRefreshPriseNum;
import com.aldelin.linkage.model.SquarePriseListModel;
import com.aldelin.linkage.model.SquarePriseListWrap;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * @className: SquareFragmentPraise
 * @description: 点赞过列表
 * @packageName: com.aldelin.linkage.view.module.squareandserice
 */
public class SquareFragmentPraise extends SquareDetailBaseFrame {
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created in initModel, which runs after initView in onCreateView; refresh and loadMore
	 * dereference it, so they depend on that call having happened.
	 */
	SquarePriseListModel mModel;
	private SquarePriseListAdapter adapter;
	/**
	 * Set only by posEventWait and cleared by dismissDialog, so a hide event is posted only for
	 * loads that first showed the dialog; plain pull-to-refresh loads show none and hide none.
	 */
	boolean bShowDialog = false;
	boolean bFirst = true;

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
		// initView must run before the model is created and loaded, because the load callback
		// writes into the adapter that initView creates.
		initView(view);
		initModel();
		loadData();
		return view;
	}

	private void initModel() {
		mModel = new SquarePriseListModel(this);
		//设置回调方法
		mModel.setLoadDataCallBack(mBdLoadDataCallBack);
	}
	
	//数据加载完成的回调
	BdLoadDataCallBack<SquarePriseListWrap> mBdLoadDataCallBack = new BdLoadDataCallBack<SquarePriseListWrap>() {

		@Override
		public void callback(SquarePriseListWrap result) {
			// Runs for success and failure alike: the dialog and the loading view are cleared
			// first, and a null result is treated as failure.
			dismissDialog();
			if (mPullRefreshListView != null) {
				mPullRefreshListView.showLoadingView(false);
			}
			if (result != null) {
				// The adapter's list is replaced by the wrapper's list, not appended to, and the
				// count update follows only on success.
				adapter.setList((ArrayList) result
						.getList());
				adapter.notifyDataSetChanged();
				notifyPriseNumChanged();
			}
			else {
				handleLoadDataFailed();
			}
		}

	};
	
	/**
	 * 更新全局数据中点赞个数
	 */
	private void notifyPriseNumChanged(){
		// Without the shared information object there is nowhere to store the count, so no event
		// is posted either.
		if (getInformationVo() == null
				|| getInformationVo().getInformation() == null){
			return;
		}
		// Example: a total of 3 sets praiseNum to 3 and posts an event carrying num 3 for this
		// information id; a total of 0 is skipped, so the stored count and any listeners keep
		// their previous value.
		long num = mModel.getData().getTotalNumber();
		if (num > 0) {
			getInformationVo().getInformation().setPraiseNum(num);
			EventRefreshPriseNum mEventRefreshPriseNum = new EventRefreshPriseNum();
			mEventRefreshPriseNum.num = (int) num;
			mEventRefreshPriseNum.informId = informationId;
			EventDispatchManager.instance().postEvent(mEventRefreshPriseNum);
		}
	}

	@Override
	protected int getFragmentViewResId() {
		return R.layout.square_detail_prise_2;
	}


	@Override
	public void refreshView(View view) {
		// Re-shows the same tab underline that initView reveals; if the layout has no such view,
		// nothing happens.
		View tabLine3 = view.findViewById(R.id.tab_line_3);
		if (tabLine3 != null) {
			tabLine3.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化view
	 * @param view
	 */
	private void initView(View view) {
		
		View tabLine3 = view.findViewById(R.id.tab_line_3);
		if (tabLine3 != null) {
			tabLine3.setVisibility(View.VISIBLE);
		}
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.square_detail_comment_list);
		View emView = LayoutInflater.from(mContext).inflate(
				R.layout.item_empty, null);
		mPullRefreshListView.setEmptyView(emView);
		
		View loadingView = LayoutInflater.from(mContext).inflate(
				R.layout.loading_data_view, null);
		mPullRefreshListView.setLoadingView(loadingView);
		
		// BOTH allows pull-down to reload and pull-up to load more; onRefresh below tells the two
		// apart by the current mode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new SquarePriseListAdapter(getActivity(), this);
		mPullRefreshListView.setAdapter(adapter);
		applyScrollListener();
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				String label = "上次刷新："
						+ StringUtils.SimpleDateFormat(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refresh(true);
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					loadMore(2);
				}
				// The pull indicator is closed after one second whatever the load state, because
				// this listener does not wait for the model's callback.
				mPullRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

	}
	

	@Override
	public void onResultAccept(String response, int... tags) {
		super.onResultAccept(response,tags);
	}

	@Override
	public void onErrorResponseAccept(String response, int... tags) {
	}
	
	private void applyScrollListener() {
		if (mPullRefreshListView != null) {
			// The two flags keep image loading running during touch scrolling but pause it during
			// a fling.
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		}
	}

	/**
	 * Reloads from the start with type 1 without checking whether the model is idle, unlike
	 * loadMore; passing false requests nothing.
	 */
	public void refresh(boolean bShowWaiting) {
		if (bShowWaiting) {
			mModel.loadData(1,getInformationId());
		}
	}

	private void loadMore(int loadType) {
		// If a request is still running, the user is told data is loading and the pull indicator
		// is closed at once, so no second request is started.
		if (!mModel.isIdle()) {
			Toast.makeText(mContext, "正在加载数据", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		} else {
			mModel.loadData(loadType, getInformationId());
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void refreshSquareDetailData4Self() {
	}
	
	private void dismissDialog() {
		// Clearing the flag first means a repeated callback cannot post a second hide event.
		if (bShowDialog) {
			bShowDialog = false;
			EventWaitDialog event = new EventWaitDialog();
			event.what = 0;
			EventDispatchManager.instance().postEvent(event);
		}
	}
	private void handleLoadDataFailed() {
		if (mModel != null) {
			mModel.getErrorCode();
			mModel.getErrorString();
		}
	}

	private void loadData() {
		// The dialog is shown before the request so that the callback's dismissDialog has
		// something to close.
		posEventWait();
		mModel.loadData(1, getInformationId());
	}
	
	private void posEventWait() {
		String msg = "正在加载数据...";

		// The flag is set before posting so the matching hide (what 0 in dismissDialog) is sent
		// when the callback arrives; this event uses what 1 together with the message.
		bShowDialog = true;
		EventWaitDialog event = new EventWaitDialog();
		event.what = 1;
		event.msg = msg;
		EventDispatchManager.instance().postEvent(event);
	}
	
	/**************************************************EventBus触发方法******************************************************/

	public void onEventMainThread(EventRefreshData event) {
		// Accepts every EventRefreshData whatever it targets; the dialog is shown only when the
		// event asks for it, but the reload always happens.
		if (event != null) {
			if (event.bShowWaiting) {
				posEventWait();
			}
			refresh(true);
		}
	}
	
	/**
	 * 接收是否点赞成功广播数据
	 * @param event
	 */
	public void onEventMainThread(EventRefreshPriseList event) {
		// Events without an information id are ignored; the id comparison ignores case, and only
		// the list for the praised item reloads.
		if (event == null || StringUtils.isEmpty(event.informId)) {
			return;
		}
		// 当前信息id
		String currId = getInformationId();
		// 如果进行了点赞操作，那么就刷新数据
		if (event.informId.equalsIgnoreCase(currId)) {
			refresh(true);
		}
	}

}
