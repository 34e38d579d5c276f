/*
 * Builds and updates the recording dialog. showRecordDialod inflates the dialog layout and binds
 * its tip text, state icon and volume image, and the other methods change those views or dismiss
 * it. Every method apart from the constructor and showRecordDialod first checks that the dialog
 * exists and is showing. Calls made before it is shown or after dismissal therefore do nothing,
 * except for a console message in wantToCancel.
 */
package com.aldelin.linkage.view.widget.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.R;

public class DialogManager {

	private Dialog  mDialog;
	private Context mContext;
	private TextView  tv_tips;
	private ImageView mVoice;//音量
	private ImageView  imv_record;//录音状态图标

	public DialogManager(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * 录音显示dialog
	 */
	public void showRecordDialod(){
		//在什么上下文中  显示于什么动画
		mDialog=new Dialog(mContext,R.style.recordDialog);
		// Each call makes a new Dialog and view, replacing the fields the other methods use.
		View mView=LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
		tv_tips=(TextView) mView.findViewById(R.id.tip);
		imv_record=(ImageView) mView.findViewById(R.id.record);
		mVoice=(ImageView) mView.findViewById(R.id.sound);
		mDialog.setContentView(mView);
		mDialog.show();
	}

	public void recording(){

		if(mDialog !=null && mDialog.isShowing()){
			tv_tips.setText("向上滑动，取消录音");
			imv_record.setImageResource(R.drawable.recorder);
			mVoice.setVisibility(View.VISIBLE);
		}
	}

	public void wantToCancel(){
		if(mDialog !=null && mDialog.isShowing()){
			tv_tips.setText("松开手指，取消录音");
			imv_record.setImageResource(R.drawable.cancel);
			mVoice.setVisibility(View.GONE);
		}else{
			System.out.println("----mDialog=null  wantToCancel");
		}
	}
	
	public void tooShort(){
		if(mDialog !=null && mDialog.isShowing()){
			tv_tips.setText("录音时间过短");
			mVoice.setVisibility(View.GONE);
			imv_record.setImageResource(R.drawable.voice_to_short);
		}
	}
	public void dimissDoalig(){
		if(mDialog !=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	public void updateVoicelevel(int level) {
		//level in range 1-7
		if(mDialog !=null && mDialog.isShowing()){
			// The image is looked up by name at runtime, so level 3 selects the drawable named v3;
			// each level needs a matching drawable in the package.
			int main_record_volume = mContext.getResources().getIdentifier("v" + level
					, "drawable", mContext.getPackageName());
			mVoice.setImageResource(main_record_volume);
		}
	}
}
