/*
 * Builds the recording dialog lazily on the first show() from the dialog_record layout, then
 * switches its tip text, main image and volume image between the recording, release-to-cancel and
 * too-short states. Each update method does nothing unless the dialog exists and is showing, so
 * calls made before show() or after dismiss() are ignored.
 */
package com.aldelin.linkage.media;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.R;

public class RecordDialog {

	private Context context;
	private Dialog dialog;
	private TextView tipView;
	private ImageView soundImage;
	private ImageView recordImage;

	public RecordDialog(Context context) {
		this.context = context;
	}

	public void show() {
		if(dialog == null) {
			dialog = new Dialog(context, R.style.RecordDialog);
			View content = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
			tipView = (TextView) content.findViewById(R.id.tip);
			recordImage = (ImageView) content.findViewById(R.id.record);
			soundImage = (ImageView) content.findViewById(R.id.sound);
			dialog.setContentView(content);
		}
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void showMoveUpTip() {
		if(dialog != null && dialog.isShowing()) {
			tipView.setText("向上滑动，取消录音");
			recordImage.setImageResource(R.drawable.record_amplitude);
			soundImage.setVisibility(View.VISIBLE);
		}
	}

	public void showReleaseTip() {
		if(dialog != null && dialog.isShowing()) {
			tipView.setText("松开手指，取消录音");
			recordImage.setImageResource(R.drawable.cancel);
			soundImage.setVisibility(View.GONE);
		} else {
			// Only this state logs when the dialog is absent or hidden.
			System.out.println("----mDialog=null  wantToCancel");
		}
	}

	public void showShortTip() {
		if(dialog != null && dialog.isShowing()) {
			tipView.setText("录音时间过短");
			soundImage.setVisibility(View.GONE);
			recordImage.setImageResource(R.drawable.record_to_short);
		}
	}

	public void dismiss() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setVolume(int level) {
		if(dialog != null && dialog.isShowing()) {
			// Resolves the drawable by name, so level 3 loads "v3"; getIdentifier returns 0 when
			// no such drawable exists.
			int resId = context.getResources().getIdentifier("v"+level, "drawable", context.getPackageName());
			soundImage.setImageResource(resId);
		}
	}
}
