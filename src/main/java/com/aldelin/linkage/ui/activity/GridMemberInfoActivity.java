/*
 * Shows the signed-in user's grid participant card: avatar, certification mark, name, gender, star
 * level, score, QR code, grid name and participant code. Each onResume calls getData, which checks
 * the network and asks ApiClient for the dispatch record keyed by the user's mobile. A successful
 * reply is stored in mData and drawn by initData. Any failure goes to showErrorView, which swaps
 * the data layout for the reload panel. The reload button repeats getData, and tapping the score
 * block opens GridScoreDetailActivity with the id of the loaded record.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.GridDispatch;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GridDispatchResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GridMemberInfoActivity extends ActionBarActivity implements
		View.OnClickListener {

	private LinearLayout dataView;
	private LinearLayout notData;
	private TextView textError;
	private DrawableCenterTextView reloadButton;

	private RemoteCircleImageView ivHead;
	private ImageView ivIcon;
	private TextView tvName;
	private ImageView ivGender;
	private LinearLayout rlStarLevel;
	private ImageView ivLevel1;
	private ImageView ivLevel2;
	private ImageView ivLevel3;
	private ImageView ivLevel4;
	private ImageView ivLevel5;
	private View vLine;
	private RelativeLayout rlScore;
	private TextView tvScoreNumber;
	private RemoteImageView ivCode;
	private TextView tvGridNumber;
	private TextView tvMemberNumber;
	private GridDispatch mData;
	/**
	 * Star views in order, so index i controls star i + 1; initData makes the first starLevel
	 * entries visible.
	 */
	private List<View> mLevelView = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setContentView(R.layout.activity_grid_member_info);
		setTitle(R.string.apply_member_info);
		initView();
	}

	private void initView() {
		dataView = (LinearLayout) findViewById(R.id.data_layout);
		notData = (LinearLayout) findViewById(R.id.ll_reload);
		ivHead = (RemoteCircleImageView) findViewById(R.id.user_head);
		ivIcon = (ImageView) findViewById(R.id.v_icon);
		tvName = (TextView) findViewById(R.id.tv_name);
		ivGender = (ImageView) findViewById(R.id.iv_gender);
		rlStarLevel = (LinearLayout) findViewById(R.id.rl_star_level);
		ivLevel1 = (ImageView) findViewById(R.id.iv_level1);
		ivLevel2 = (ImageView) findViewById(R.id.iv_level2);
		ivLevel3 = (ImageView) findViewById(R.id.iv_level3);
		ivLevel4 = (ImageView) findViewById(R.id.iv_level4);
		ivLevel5 = (ImageView) findViewById(R.id.iv_level5);
		mLevelView.add(ivLevel1);
		mLevelView.add(ivLevel2);
		mLevelView.add(ivLevel3);
		mLevelView.add(ivLevel4);
		mLevelView.add(ivLevel5);
		vLine = findViewById(R.id.view_line);
		rlScore = (RelativeLayout) findViewById(R.id.rl_score);
		tvScoreNumber = (TextView) findViewById(R.id.tv_score_number);
		ivCode = (RemoteImageView) findViewById(R.id.iv_code);
		// The loading drawable serves both as the placeholder while the QR code loads and as the
		// image shown if loading fails.
		ivCode.setDefaultImageResource(R.drawable.custom_default_image_loading);
		ivCode.setErrorImageResource(R.drawable.custom_default_image_loading);
		tvGridNumber = (TextView) findViewById(R.id.tv_grid_number);
		tvMemberNumber = (TextView) findViewById(R.id.tv_member_number);
		// Only the score block gets its click listener here; the reload button gets its listener
		// when showErrorView first shows it.
		rlScore.setOnClickListener(this);
	}

	private void getData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			ApiClient.gridParticipantDispatch(this, user.getMobile(),
					new GatewayCallback<GridDispatchResponse>() {

						@Override
						public void onSuccess(GridDispatchResponse result) {
							// Skips all view updates when the reply arrives after the activity has
							// started finishing.
							if (!isFinishing()) {
								if (result.isSuccess()) {
									mData = result.response.getModule();
									initData();

								} else {
									showErrorView(result.getErrorMessage());
								}
							}
						}

						@Override
						public void onError(RequestError error) {
							super.onError(error);
							showErrorView(error.getErrorMessage());
						}
					});
		} else {
			// Without a network no request is sent, and the error panel with the network message
			// is shown straight away.
			showErrorView(getString(R.string.errcode_network_unavailable));
		}
	}

	private void showErrorView(String msg) {
		toastIfResumed(msg);
		dataView.setVisibility(View.GONE);
		notData.setVisibility(View.VISIBLE);
		// The error text view and the reload button are looked up on each call rather than once in
		// initView.
		textError = (TextView) findViewById(R.id.tv_error);
		textError.setText(msg);
		reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
		reloadButton.setVisibility(View.VISIBLE);
		reloadButton.setOnClickListener(this);
	}

	private void initData() {
		// A successful reply that carries no module changes nothing, so the views keep whatever
		// state they already had.
		if (mData != null) {
			dataView.setVisibility(View.VISIBLE);
			notData.setVisibility(View.GONE);
			// The avatar and the certification mark come from the session user, not from the
			// dispatch record.
			if (user.getHeaderUrl() != null) {
				ivHead.setImageUri(user.getHeaderUrl());
			} else {
				ivHead.setImageResource(R.drawable.icon_default_user_head);
			}
			if (user.getCertifiedType() > 0) {
				ivIcon.setVisibility(View.VISIBLE);
			} else {
				ivIcon.setVisibility(View.GONE);
			}
			tvName.setText(mData.name);
			// Gender 0 shows the woman icon; every other value shows the man icon.
			if (mData.gender == 0) {
				ivGender.setImageResource(R.drawable.icon_grid_woman);
			} else {
				ivGender.setImageResource(R.drawable.icon_grid_man);
			}
			if (mData.starLevel > 0) {
				rlStarLevel.setVisibility(View.VISIBLE);
				vLine.setVisibility(View.VISIBLE);
				// For example, a starLevel of 3 makes stars 1 to 3 visible; stars past that keep
				// the visibility they already had.
				for (int i = 0; i < mData.starLevel; i++) {
					mLevelView.get(i).setVisibility(View.VISIBLE);
				}
			} else {
				rlStarLevel.setVisibility(View.GONE);
				vLine.setVisibility(View.GONE);
				// With no stars, the star row and the divider are hidden, and the score block gets
				// new layout params that centre it in its RelativeLayout parent, replacing its
				// earlier rules.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rlScore.setLayoutParams(lp);
			}
			// Formats the score with exactly one decimal place, so 7 shows as 7.0 and 12.34 shows
			// as 12.3.
			DecimalFormat df = new DecimalFormat("0.0");
			tvScoreNumber.setText(df.format(mData.integral));
			if (!TextUtils.isEmpty(mData.qrcodeUrl)) {
				// Backslashes in the QR code URL become forward slashes before loading, so a\b.png
				// turns into a/b.png; an empty URL shows the loading drawable instead.
				ivCode.setImageUri(mData.qrcodeUrl.replace("\\", "/"));
			} else {
				ivCode.setImageResource(R.drawable.custom_default_image_loading);
			}
			tvGridNumber.setText(mData.gridOrgName);
			// The participant code is appended to a localized label string.
			tvMemberNumber.setText(getString(R.string.grid_participant_Code)
					+ mData.participantCode);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_score) {
			// Passes the id of the record loaded by the last successful getData.
			GridScoreDetailActivity.launch(this, mData.id);
		} else if (v.getId() == R.id.btn_reload) {
			getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the card is fetched
		// again each time the screen comes back to the foreground.
		getData();
	}

}
