/*
 * Shows the outcome of a grid-participant application: under review, failed (with the server's
 * explanation and a resubmit button) or submitted successfully. The outcome is chosen by the int
 * result type passed in the launch intent. The title-bar back button and the hardware back key
 * both go through returnEvent. After success this opens MainActivity on its personal tab;
 * otherwise it just closes the screen. Resubmit reopens GridApplyActivity with unSubmit true, so
 * the form saved after the last successful submission is restored.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.RemoteImageView;

public class GridApplyResultActivity extends ActionBarActivity implements View.OnClickListener {

	public static final int RESULT_AUDIT = 0;
	public static final int RESULT_FAIL = 2;

	public static final int RESULT_SUCCESS = 3;

	public static void launch(Activity activity, int resultType, String resultExplain) {
		Intent intent = new Intent(activity, GridApplyResultActivity.class);
		intent.putExtra("result_type", resultType);
		// The explanation extra is added only when non-null. Only the failure layout displays it.
		if (resultExplain != null) {
			intent.putExtra("result_explain", resultExplain);
		}
		activity.startActivity(intent);
	}

	private void processIntent(Intent intent) {
		// A missing type reads as -1, which matches no constant, so initData leaves the layout as
		// inflated.
		mResultType = intent.getIntExtra("result_type", -1);
		mResultExplain = intent.getStringExtra("result_explain");
	}

	private View viewFill;
	private RemoteImageView ivResultImage;
	private TextView tvResultName;
	private TextView tvResultExplain;
	private TextView tvResultResubmit;

	private int mResultType;
	private String mResultExplain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		processIntent(getIntent());
		setContentView(R.layout.activity_grid_apply_result);
		setTitle(R.string.apply_participant);
		setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnEvent();
			}
		});
		initView();
		initData();
	}

	private void initView() {
		viewFill = findViewById(R.id.view_fill);
		ivResultImage = (RemoteImageView) findViewById(R.id.result_image);
		tvResultName = (TextView) findViewById(R.id.result_name);
		tvResultExplain = (TextView) findViewById(R.id.result_explain);
		tvResultResubmit = (TextView) findViewById(R.id.result_resubmit);

		tvResultResubmit.setOnClickListener(this);
	}

	private void initData() {
		// viewFill and the resubmit button are toggled in opposite ways. Review and success show
		// the filler and hide resubmit, while failure does the reverse.
		if (mResultType == RESULT_AUDIT) {
			viewFill.setVisibility(View.VISIBLE);
			ivResultImage.setImageResource(R.drawable.icon_apply_review);
			tvResultName.setText(R.string.apply_audit);
			tvResultExplain.setText(R.string.apply_result_note);
			tvResultResubmit.setVisibility(View.GONE);
		} else if (mResultType == RESULT_FAIL) {
			viewFill.setVisibility(View.GONE);
			ivResultImage.setImageResource(R.drawable.icon_apply_fail);
			tvResultName.setText(R.string.apply_audit_fail);
			// The failure text comes from the caller's explanation and may be null when none was
			// passed.
			tvResultExplain.setText(mResultExplain);
			tvResultResubmit.setVisibility(View.VISIBLE);
		} else if (mResultType == RESULT_SUCCESS) {
			viewFill.setVisibility(View.VISIBLE);
			ivResultImage.setImageResource(R.drawable.icon_apply_success);
			tvResultName.setText(R.string.apply_submit_success);
			tvResultExplain.setText(R.string.apply_result_note);
			tvResultResubmit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_resubmit:
			GridApplyActivity.launch(this, true);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through returnEvent and super is skipped for this key, so after success
		// it leads to the main screen rather than the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnEvent();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnEvent() {
		// Success goes forward to MainActivity instead of finishing, so back does not return to
		// the already-submitted form beneath.
		if (mResultType == RESULT_SUCCESS) {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_PERSONAL);
			startActivity(intent);
		} else {
			finish();
		}
	}

}
