/*
 * Fetches the signed-in user's own rank in one background request and passes the parsed Rank to
 * the load callback. The status field lets only one task run at a time: loadData does nothing
 * while status is 1, and onPostExecute sets it back to 0. The last successful result is kept in a
 * field, which getData returns.
 */
package com.aldelin.linkage.view.module.rank;

import android.content.Context;

import com.google.gson.Gson;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.Rank;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.mobile.library.asyncTask.BdAsyncTask;
import com.aldelin.mobile.library.basic.BdBaseModel;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.framework.internet.component.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RankModel extends BdBaseModel<Rank> {

	private Rank result = null;
	private GetRankTask task = null;
	private int status = 0;
	private UserPreferences userPreferences;
	/**
	 * The tag is cast to Context for UserPreferences, so callers must pass a Context, as the
	 * activity does with itself.
	 */
	public RankModel(Object okhttpTag) {
		super(okhttpTag);
		userPreferences =new UserPreferences((Context) okhttpTag);

	}

	@Override
	public Rank getData() {
		return result;
	}

	public void loadData() {
		if (status == 0) {
			task = new GetRankTask();
			task.execute();
			status = 1;
		}
	}

	private class GetRankTask extends BdAsyncTask<Void, Void, Rank> {

		public GetRankTask() {
			setSelfExecute(true);
		}

		@Override
		protected Rank doInBackground(Void... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("tqmobile", "true");
			param.put("departmentNo", userPreferences.getUserDepartmentNo());
			String newResult = OkHttpExecutor.syncRequest(URLManager.getAction(R.string.action_get_my_rank), HttpUtils.constructParameter3(param));
			try {
				JSONObject obj = new JSONObject(newResult);
				if("true".equals(obj.getString("success"))){
					// result is set only on success, so a later request that fails leaves the
					// previous Rank in place and delivers it again.
					result =  new Gson().fromJson(obj.getString("module"), Rank.class);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Rank result) {
			// The callback must be set before this runs; it receives the field, which here is the
			// same object that doInBackground returned.
			mLoadDataCallBack.callback(RankModel.this.result);
			status = 0;
		}
	}

}
