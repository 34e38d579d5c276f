/*
 * Shows the same praise list as SquareFragmentPraise, built on ScrollBaseFragment and its list
 * hooks. The list supports only pull-up loading. The adapter is created in initView but attached
 * through the setAdapter override, and getListView hands the inner ListView to the base class.
 * After a load of type 1 refills the adapter, resumMyScroll is called. Reload events are accepted
 * only when their action names this class.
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
import com.aldelin.linkage.adapter.SquarePriseListAdapter3;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.linkage.eventbus.EventRefreshPriseList;
import com.aldelin.linkage.eventbus.EventRefreshPriseNum;
import com.aldelin.linkage.model.SquarePriseListModel;
import com.aldelin.linkage.model.SquarePriseListWrap;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class SquareFragmentPraise3 extends ScrollBaseFragment implements HttpExecutor.Callback {
	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created in initModel after initView; refresh, loadMore and the callback dereference it.
	 */
	SquarePriseListModel mModel;
	private SquarePriseListAdapter3 adapter;
	/**
	 * Set by posEventWait and cleared by dismissDialog, so only loads that showed the wait dialog
	 * post a hide event.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The adapter from initView must exist before the model is loaded, because the callback
		// fills it.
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
			// Runs for success and failure alike; a null result goes to the failure path after the
			// dialog and loading view are cleared.
			dismissDialog();
			if (mPullRefreshListView != null) {
				mPullRefreshListView.showLoadingView(false);
			}
			if (result != null) {
				adapter.setList((ArrayList) result.getList());
				adapter.notifyDataSetChanged();
				notifyPriseNumChanged();
				// getLoadType gives the type of the request behind this result: a type-1 load from
				// the start calls resumMyScroll, while a type-2 pull-up result does not.
				if(mModel.getLoadType()==1){//首次加载时恢复滚动位置
					resumMyScroll();
				}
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
		if (getInformationVo() == null|| getInformationVo().getInformation() == null){
			return;
		}
		// Example: a total of 5 stores 5 as praiseNum and posts num 5 with this information id; a
		// total of 0 leaves the stored count and posts nothing.
		long num=mModel.getData().getTotalNumber();
		if (num > 0) {
			getInformationVo().getInformation().setPraiseNum(num);
			EventRefreshPriseNum mEventRefreshPriseNum = new EventRefreshPriseNum();
			mEventRefreshPriseNum.num = (int) num;
			mEventRefreshPriseNum.informId = getInformationId();
			EventDispatchManager.instance().postEvent(mEventRefreshPriseNum);
		}
	}

	@Override
	protected int getFragmentViewResId() {
		return R.layout.square_detail_prise_2;
	}

	/**
	 * 初始化view
	 * @param view
	 */
	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.square_detail_comment_list);
		// Uses the item_empty_bottom layout as the empty view, unlike the tab version.
		View emView = LayoutInflater.from(mContext).inflate(R.layout.item_empty_bottom, null);
		mPullRefreshListView.setEmptyView(emView);

		View loadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_data_view, null);
		mPullRefreshListView.setLoadingView(loadingView);

		// Only pull-from-end is enabled, so the PULL_FROM_START branch below does not fire from a
		// gesture; reloads arrive through events instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Built here but attached only in setAdapter.
		adapter = new SquarePriseListAdapter3(getActivity());
		applyScrollListener();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				String label = "上次刷新：" + StringUtils.SimpleDateFormat(new Date());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refresh(true);
				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					loadMore(2);
				}
				// Closes the pull indicator after one second regardless of whether the request has
				// finished.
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

	}

	@Override
	public void onErrorResponseAccept(String response, int... tags) {

	}

	private void applyScrollListener() {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), false, true));
		}
	}

	/**
	 * Type-1 reload with no idle check; passing false requests nothing.
	 */
	public void refresh(boolean bShowWaiting) {
		if (bShowWaiting) {
			mModel.loadData(1,getInformationId());
		}
	}

	private void loadMore(int loadType) {
		// A busy model gets a toast and an immediately closed indicator instead of a second
		// request.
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

	private void dismissDialog() {
		// Clearing the flag first means later callbacks cannot post a second hide event.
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
		// Shows the wait dialog before the first type-1 request so the callback's dismissDialog
		// closes it.
		posEventWait();
		mModel.loadData(1, getInformationId());
	}

	private void posEventWait() {
		String msg = "正在加载数据...";

		// The flag is set before posting so the callback sends the matching hide event, what 0 in
		// dismissDialog.
		bShowDialog = true;
		EventWaitDialog event = new EventWaitDialog();
		event.what = 1;
		event.msg = msg;
		EventDispatchManager.instance().postEvent(event);
	}

	/**************************************************EventBus触发方法******************************************************/

	public void onEventMainThread(EventRefreshData event) {
		// Only events whose action equals this class's full name cause a reload, so a post aimed
		// at another class name is ignored here.
		if (event != null&&getClass().getName().equals(event.action)) {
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
		// Events without an id are ignored; a case-insensitive match with the current information
		// id triggers the reload.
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

	@Override
	protected ListView getListView() {
		// Returns the ListView wrapped by the pull-to-refresh widget, or null before initView has
		// found it.
		return mPullRefreshListView!=null?mPullRefreshListView.getRefreshableView():null;
	}

	@Override
	protected void setAdapter() {
		// Does nothing when the list has not been found yet.
		if(mPullRefreshListView!=null)
			mPullRefreshListView.setAdapter(adapter);
	}
}
