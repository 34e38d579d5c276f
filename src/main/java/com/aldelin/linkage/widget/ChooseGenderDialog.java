/*
 * Screen-wide dialog with two gender rows whose values are the localized man and woman strings.
 * showDialogWidthData checks the radio button that matches a given value. Tapping the other row
 * makes it the selection and passes its string to the listener, while tapping the current one only
 * closes the dialog. Every tap closes the dialog.
 */
package com.aldelin.linkage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.aldelin.linkage.R;

public class ChooseGenderDialog implements View.OnClickListener {
	private String mManValue;
	private String mWomanValue;
	/**
	 * Compared with equals against the two localized strings, so null or any other text leaves
	 * both buttons unchecked.
	 */
	private String mSelectValue;
	private OnGenderSelected mListener;
	private RadioButton mManSelect;
	private RadioButton mWomanSelect;
	private Dialog mDialog;

	public ChooseGenderDialog(Context context) {
		createDialog(context);
	}

	public ChooseGenderDialog(Context context, OnGenderSelected listener) {
		mListener = listener;
		createDialog(context);
	}

	public void setOnGenderSelected(OnGenderSelected listener) {
		mListener = listener;
	}

	private void createDialog(Context context) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_gender, null);
		// The view is inflated with no parent, so its root loses its layout width, and a minimum
		// width equal to the screen width stretches it across.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		mDialog.setContentView(view);
		mManValue = context.getResources().getString(R.string.man);
		mWomanValue = context.getResources().getString(R.string.woman);
		mManSelect = (RadioButton) view.findViewById(R.id.man_select);
		mWomanSelect = (RadioButton) view.findViewById(R.id.woman_select);
		view.findViewById(R.id.woman_layout).setOnClickListener(this);
		view.findViewById(R.id.man_layout).setOnClickListener(this);
	}

	public void showDialog() {
		// Shows the buttons as they were last set, without calling updateView.
		mDialog.show();
	}

	public void showDialogWidthData(String value) {
		mSelectValue = value;
		updateView();
		mDialog.show();
	}

	private void updateView() {
		if (mWomanValue.equals(mSelectValue)) {
			mWomanSelect.setChecked(true);
		} else {
			mWomanSelect.setChecked(false);
		}

		if (mManValue.equals(mSelectValue)) {
			mManSelect.setChecked(true);
		} else {
			mManSelect.setChecked(false);
		}
	}

	private void dismisssDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_layout:
			if (!mManValue.equals(mSelectValue)) {
				mSelectValue = mManValue;
				updateView();
				if (mListener != null) {
					// The listener receives the localized string, not a code.
					mListener.onOrganizationSelect(mManValue);
				}
			}
			break;
		case R.id.woman_layout:
			if (!mWomanValue.equals(mSelectValue)) {
				mSelectValue = mWomanValue;
				updateView();
				if (mListener != null) {
					mListener.onOrganizationSelect(mWomanValue);
				}
			}
			break;
		}
		dismisssDialog();
	}

	public interface OnGenderSelected {
		void onOrganizationSelect(String value);
	}
}
