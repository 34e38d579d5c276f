/*
 * Keeps one shared loading dialog and shows or hides it. Showing rebuilds the dialog when the
 * caller's context differs from the one it was built with, and the boolean overload prepares a
 * looper on threads that lack one.
 */
package com.aldelin.linkage.view.widget.util;

import android.content.Context;
import android.os.Looper;

import com.aldelin.mobilelibrary.widget.LoadingDialog;

public class DialogUtil {
  /**
   * Shared across calls so that a later hide finds the dialog an earlier show created.
   */
  private static LoadingDialog progressDialog;

  public static void showProgressDialog(Context context, String title, String message) {
    if (progressDialog == null) {
      progressDialog = new LoadingDialog(context);
    } else if(progressDialog.getContext() != null && progressDialog.getContext() != context){
        progressDialog.dismiss();
        progressDialog = null;
        progressDialog = new LoadingDialog(context);
    }
    // An already visible dialog is dismissed first and then shown again.
    if (progressDialog.isShowing()){
      progressDialog.dismiss();
    }
    progressDialog.setCancelable(true);
    progressDialog.show();
  }

  public static void showProgressDialog(Context context, boolean flag) {
    // A null context does nothing, whether showing or hiding.
    if (context != null) {
      if (flag) {
        // Looper.prepare throws if this thread already has a looper, so it is only called on a
        // thread that has none yet.
        if (Looper.myLooper() == null) { // 非主线程时先准备Looper
          Looper.prepare();
        }
        showProgressDialog(context, "提示", "请稍后···");
      } else {
        if (progressDialog != null && progressDialog.isShowing()){
          progressDialog.dismiss();
        }
      }
    }
  }
}
