/*
 * Shows the user's medal wall: a grid of all medals with counts of owned and missing ones, or an
 * error panel with a reload button. onCreate starts two separate requests. The newest medals go to
 * a popup MedalHintDialog when the list is not empty. The full list fills mMedalListAll and the
 * counts before initData builds the grid. That same list feeds the action bar's explanation
 * button, and tapping a grid cell opens a MedalDialog for that medal.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.MedalGridAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.MedalEntity;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.MedalListResponse;
import com.aldelin.linkage.dialog.MedalDialog;
import com.aldelin.linkage.dialog.MedalHintDialog;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

import java.util.ArrayList;

/**
 * 我的勋章
 */
public class MedalWallActivity extends ActionBarActivity implements View.OnClickListener{
	private ArrayList<MedalEntity> mMedalListAll = new ArrayList<MedalEntity>();
	private GridView mGridView;
	private MedalGridAdapter mAdapter;
	private TextView mPrompt;
	private LinearLayout dataView;
	private LinearLayout notData;
	private TextView textError;
	private DrawableCenterTextView reloadButton;
	private MedalDialog mDialog;
	/**
	 * Totals worked out from mMedalListAll in initAllMedal; mHaveNumber counts entries whose
	 * isHave is 1.
	 */
	private int mAllNumber;
	private int mHaveNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setContentView(R.layout.activity_medal_wall);
		initActionBar();
		initView();
		initNewMedal();
		initAllMedal();
	}

	private void initActionBar() {
		setTitle(R.string.my_medal);
		
		addRightButton(new ActionBarHost.ActionItem(getString(R.string.get_instructions), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the full list has loaded, since the explanation screen is fed
				// from it.
				if(!CollectionUtils.isEmpty(mMedalListAll)){
					MedalExplainActivity.launch(MedalWallActivity.this, mMedalListAll);
				}
			}
		}));
	}
	
	private void initView() {
		dataView = (LinearLayout) findViewById(R.id.ll_data);
		notData = (LinearLayout) findViewById(R.id.ll_reload);
		mPrompt = (TextView) findViewById(R.id.tv_prompt);
		mGridView = (GridView) findViewById(R.id.gridView);
	}
	
	private void initNewMedal() {
		ApiClient.findNewestMedals(
				null,
				new GatewayCallback<MedalListResponse>() {
					
					@Override
					public void onSuccess(MedalListResponse response) {
						// The isFinishing check keeps a late reply from showing a dialog on a
						// closing activity.
						if(!isFinishing()){
							if (response.isSuccess()) {
								ArrayList<MedalEntity> list = response.response.getModule();
								if(!CollectionUtils.isEmpty(list)){
									new MedalHintDialog(MedalWallActivity.this, list).show();
								}
							}
						}
					}
					
					@Override
					public void onError(RequestError e) {
						super.onError(e);
					}
				});
	}
	
	private void initAllMedal() {
		// Without a network the error panel appears at once and no request is made; the reload
		// button retries this method.
		if(!NetworkUtils.isNetworkAvailable(MedalWallActivity.this)){
			showErrorView(getString(R.string.errcode_network_unavailable));
			return ;
		}
		
		ApiClient.findAllMedals(
				MedalWallActivity.this,
				new GatewayCallback<MedalListResponse>() {
					
					@Override
					public void onSuccess(MedalListResponse response) {
						if(!isFinishing()){
							if (response.isSuccess()) {
								// The reply replaces the whole list, which the grid and the
								// explanation button both read.
								mMedalListAll = response.response.getModule();
								if(!CollectionUtils.isEmpty(mMedalListAll)){
									mAllNumber = mMedalListAll.size();
									for(MedalEntity entity : mMedalListAll){
										if(entity.isHave == 1){
											mHaveNumber++;
										}
									}
								}
								// Runs even for an empty list, but initData then changes nothing
								// on screen.
								initData();
							} else {
								showErrorView(response.getErrorMessage());
							}
						}
					}
					
					@Override
					public void onError(RequestError e) {
						super.onError(e);
						// Failed requests show the error panel with the request's message.
						showErrorView(e.getErrorMessage());
					}
				});
	}
	
	private void showErrorView(String message) {
		// The message is both toasted and written into the error panel.
		toastIfResumed(message);
		dataView.setVisibility(View.GONE);
		notData.setVisibility(View.VISIBLE);
		
		textError = (TextView) findViewById(R.id.tv_error);
		textError.setText(message);
		
		// Looked up on each call and wired to this activity's onClick, which reloads the list.
		reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
		reloadButton.setVisibility(View.VISIBLE);
		reloadButton.setOnClickListener(this);
	}
	
	private void initData() {
		if (!CollectionUtils.isEmpty(mMedalListAll)) {
			dataView.setVisibility(View.VISIBLE);
			notData.setVisibility(View.GONE);
			// Example: 10 medals with 3 owned fill the prompt with "10", "3" and "7".
			mPrompt.setText(getString(
					R.string.medal_prompt, 
					String.valueOf(mAllNumber),
					String.valueOf(mHaveNumber),
					String.valueOf(mAllNumber-mHaveNumber)
					));
			mAdapter = new MedalGridAdapter(this);
			mAdapter.setData(mMedalListAll);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
			    	AnalyticsUtil.trackEvent(MedalWallActivity.this, "EVENT_MEDAL_CLICK_DETAIL");
					// The adapter's data is mMedalListAll, so position indexes that list.
					MedalEntity entity = mAdapter.getData().get(position);
					showMedalDialog(entity);
				}
			});
		}
	}
	
	private void showMedalDialog(final MedalEntity entity) {
		mDialog = new MedalDialog(this, entity, null);
		mDialog.showDialog();
	}
	
	@Override
	public void onClick(View v) {
		// Only the reload button is handled here.
		if (v.getId() == R.id.btn_reload) {
			initAllMedal();
		}
	}
}
