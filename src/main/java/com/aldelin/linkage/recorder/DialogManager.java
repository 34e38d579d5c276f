/*
 * Owns one recording Dialog, inflated on the first showRecordDialod call and reused afterwards.
 * recording, wantToCancel and tooShort switch the tip text, main image and volume image, and
 * updateVoicelevel picks a drawable named "v" plus the level. Each of these acts only while the
 * dialog is showing, so calls before the first show or after dismissal do nothing, apart from a
 * console log in wantToCancel. dimissDoalig hides the dialog without discarding it.
 */
package com.aldelin.linkage.recorder;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.R;

/**
 *
 *  录音等待dialog
 */
public class DialogManager {
    private Dialog mDialog;
    private ImageView imv_record;
    private TextView tv_tips;
    private ImageView mVoice;
    private Context mContext;

    public DialogManager(Context context) {
        this.mContext = context;

    }

    public void showRecordDialod() {
        // Views are looked up only when the dialog is first built; later shows reuse them with
        // whatever tip and images the last call left.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.RecordDialog);//加载自定义样式
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.dialog_record, null);//加载自定义布局文件
            tv_tips = (TextView) view.findViewById(R.id.tip);
            imv_record = (ImageView) view.findViewById(R.id.record);
            mVoice = (ImageView) view.findViewById(R.id.sound);
            mDialog.setContentView(view);

        }
        // The isShowing check keeps a repeated call from calling show again on a dialog already on
        // screen.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            tv_tips.setText("向上滑动，取消录音");
            imv_record.setImageResource(R.drawable.record_amplitude);
            mVoice.setVisibility(View.VISIBLE);
        }
    }

    public void wantToCancel() {

        if (mDialog != null && mDialog.isShowing()) {
            tv_tips.setText("松开手指，取消录音");
            imv_record.setImageResource(R.drawable.cancel);
            // The volume image is hidden here and in tooShort; recording makes it visible again.
            mVoice.setVisibility(View.GONE);
        } else {
            System.out.println("----mDialog=null  wantToCancel");
        }
    }

    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            tv_tips.setText("录音时间过短");
            mVoice.setVisibility(View.GONE);
            imv_record.setImageResource(R.drawable.record_to_short);
        }
    }

    public void dimissDoalig() {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void updateVoicelevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
// 通过ImageView 设置图片
            int resId = mContext.getResources().getIdentifier("v" + level, "drawable", mContext.getPackageName());
            mVoice.setImageResource(resId);
        }
    }
}
