/*
 * Shows a confirmation dialog over the application's current activity. Its positive button
 * finishes that activity and its negative button only closes the dialog; the instance method
 * passes default texts to the static one.
 */
package com.aldelin.linkage.view.widget.dialog;

import android.content.Context;
import android.view.View;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.view.dialog.BaseDialog;

public class ExitDialog extends BaseDialog {

  public ExitDialog(Context context) {
    super(context);
  }

  public void showExitDialog() {
    showExitDialog("系统提醒", "您确定要退出吗？", "确定");
  }

  public static void showExitDialog(String title, String msg, String btn_ok_name) {
    new BaseDialog.Builder(GlobalApplication.currentActivity).setMessage(msg)
        .setTitle(title)
        .addPositiveButton("确定", new BaseDialog.Builder.OnDialogButtonClickListener() {
          @Override public boolean onDialogButtonClick(View view) {
            // Reads currentActivity when the button is pressed, not when the dialog was built, so
            // it finishes whichever activity is current at click time.
            GlobalApplication.currentActivity.finish();
            return false;
          }
        })
        .addNegativeButton("取消", null)
        .show();
  }
}
