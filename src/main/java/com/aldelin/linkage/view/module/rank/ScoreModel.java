/*
 * Loads the user's local score records page by page into a ScoreWrap and passes them to a list
 * callback. loadData starts a GetDataTask with the page index from getNextPage. The task's
 * background step calls getPageData, and its result replaces the held data on a refresh (load type
 * 1) or is appended to it (load type 2). The status is set to 1 when a load starts and back to 0
 * after the callback.
 */
package com.aldelin.linkage.view.module.rank;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Rank;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.model.ScoreWrap;
import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.asyncTask.BdAsyncTask;
import com.aldelin.mobile.library.basic.BdBaseListModel;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.GlobalHttpSetting;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreModel extends BdBaseListModel<ScoreWrap> {
	public final static int RN = Integer.parseInt(GlobalHttpSetting.rowsInPage);
	public final static int MAXPAGE = 15;
	/**
	 * Upper bound on loaded rows: if rowsInPage is "10", this is 10 * 15 = 150, and
	 * isExeedMaxCount turns true at that size.
	 */
	public final static int MAXCOUNT = RN * MAXPAGE;
	private ScoreWrap mData;
	HashMap<String, String> mSearchParams;
	private int action = R.string.action_get_clue_list;
	private UserPreferences userPreferences;

	public UserPreferences getUserPreferences() {
		return userPreferences;
	}

	public ScoreModel(Object okhttpTag) {
		super(okhttpTag);
		userPreferences = new UserPreferences(GlobalApplication.getInstance());
	}

	private GetDataTask mAsyncTask;

	public void loadData(int loadType) {
		mAsyncTask = new GetDataTask();
		mAsyncTask.execute(getNextPage(loadType));
		setStatus(1);
	}

	@Override
	public boolean isExeedMaxCount() {
		return mData != null && mData.size() >= MAXCOUNT;
	}

	/**
	 * A missing result, a missing list or an empty list all count as an error in onPostExecute.
	 */
	private boolean hasError(ScoreWrap data) {
		return data == null || data.getList() == null
				|| data.getList().size() == 0;
	}

	private class GetDataTask extends BdAsyncTask<Integer, ScoreWrap, ScoreWrap> {

		public GetDataTask() {
			setSelfExecute(true);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ScoreWrap doInBackground(Integer... params) {

			int pageIndex = params[0];
			GridPage<Rank> data = getPageData(pageIndex);
			ScoreWrap tmpData = null;
			if (data != null) {
				// A positive total below the page index leaves tmpData null, which onPostExecute
				// treats as an error; for example, with a total of 3 and page 4 nothing is built.
				if (data.getTotal() > 0 && data.getTotal() < pageIndex) {
					
				} else {
					tmpData = new ScoreWrap();
				
					if (data != null) {
						List<Rank> list = data.getRows();
						tmpData.setList(list);
					}
					tmpData.setTotalNumber(data.getRecords());
					tmpData.setPageIndex(pageIndex);
				}
			}

			return tmpData;

		}

		@Override
		protected void onPostExecute(ScoreWrap data) {
			// load type 1 is a pull-down refresh, 2 a pull-up load of the next page
			if (hasError(data)) {
				// On a failed refresh the callback gets null; on a failed next-page load it gets
				// the data already held, with error code 1000 and the all-data-loaded message set.
				if(getLoadType() == 1){
					mLoadDataCallBack.callback(null);
				}else{
					setErrorCode(1000);
					setErrorString("已加载全部数据");
					mLoadDataCallBack.callback(mData);
				}
			} else {
				// Held data is replaced on a refresh or when nothing is held yet; otherwise the
				// new page is merged into it.
				if (getLoadType() == 1 || mData == null) {
					mData = data;
				} else if (getLoadType() == 2) {
					mData.clone(data, true);
				}
				long count = mData.getTotalNumber();
				int currCount = mData.size();
				// More pages exist while the server total exceeds the rows held; a total of 25
				// with 20 rows held gives true.
				mData.setHasMore(count > currCount);
				super.mLoadDataCallBack.callback(mData);

			}
			setStatus(0);

		}

	}

	/**
	 * Requests one page of 10 rows from the local-score action. A null reply returns null, and a
	 * reply whose success is false returns the new empty GridPage. A JSON error is logged, the raw
	 * reply is passed to ActivityUtils.showTip, and the empty page is returned.
	 */
	public GridPage<Rank> getPageData(int pageIndex) {
		GridPage<Rank> data = new GridPage<Rank>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("page", pageIndex + "");
		maps.put("tqmobile", "true");
		maps.put("rows", "10");
		String result = OkHttpComment.Instance().access(
				URLManager.getAction(R.string.action_my_local_score), maps,
				this);
		if (result == null) {
			data = null;
		} else {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("success")) {
					String gridPage = object.getJSONObject("module").toString();
					data = new GsonBuilder().setDateFormat("yyyy-MM-dd")
							.create()
							.fromJson(gridPage,
									new TypeToken<GridPage<Rank>>() {
									}.getType());
				}
			} catch (JSONException e) {
				Log.e("jsonError", e.getStackTrace().toString());
				if (result != null) {
					ActivityUtils.showTip(result, false);
				}
			}
		}
		return data;
	}

	@Override
	public boolean hasMore() {
		return mData != null && mData.hasMore();
	}

	@Override
	public boolean hasData() {
		return mData != null && mData.size() > 0;
	}

	@Override
	public boolean cancelLoadData() {
		// Cancels the running task, if there is one, before the base class's own cancellation.
		if (mAsyncTask != null) {
			mAsyncTask.cancel();
		}
		return super.cancelLoadData();
	}

	@Override
	public ScoreWrap getData() {
		return mData;
	}

}
