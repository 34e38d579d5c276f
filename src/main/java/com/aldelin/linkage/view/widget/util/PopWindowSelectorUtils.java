/*
 * Opens selector popups anchored at the bottom, for choosing a photo source, acting on a comment,
 * or placing a call. Each method hides the soft keyboard for the given view and inflates its
 * layout into a SelectorPopupWindow with the same background setting. It binds the caller's one
 * click listener to the layout's buttons, shows the popup and returns it.
 */
package com.aldelin.linkage.view.widget.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.aldelin.linkage.R;
import com.aldelin.mobile.library.helper.UtilHelper;
import com.aldelin.mobile.library.view.widget.SelectorPopupWindow;

public class PopWindowSelectorUtils {
  public static SelectorPopupWindow popPicSelector(Activity activity, View v,View.OnClickListener itemsOnClick) {
    // The keyboard is hidden before the popup is shown, so the popup at the bottom does not appear
    // under it.
    UtilHelper.hideSoftKeyPad(activity, v);
    SelectorPopupWindow menuWindow =
        new SelectorPopupWindow(activity, R.layout.selector_pic_dialog).setBgColor2(Integer.MIN_VALUE);
    // One listener serves both buttons, so it has to tell them apart by view id.
    menuWindow.bindClickEvent(R.id.btn_take_photo, itemsOnClick);
    menuWindow.bindClickEvent(R.id.btn_pick_photo, itemsOnClick);
    // showAtLocation uses the view only to find its window; with zero offsets the popup sits at
    // the bottom centre of that window.
    menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    return menuWindow;
  }

  public static SelectorPopupWindow popCommentSelector(Activity activity,View v,View.OnClickListener itemsOnClick){
    UtilHelper.hideSoftKeyPad(activity, v);
    // bindClickEvent returns the window, which lets the bindings be chained.
    SelectorPopupWindow menuWindow = new SelectorPopupWindow(activity, R.layout.selector_comment_dialog)
            .setBgColor2(Integer.MIN_VALUE)
            .bindClickEvent(R.id.btn_reply_comment,itemsOnClick)
            .bindClickEvent(R.id.btn_delete_comment,itemsOnClick);
    menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    return  menuWindow;
  }

  public static SelectorPopupWindow popCallPhoneSelector(Activity activity,View v,View.OnClickListener itemsOnClick){
    UtilHelper.hideSoftKeyPad(activity, v);
    SelectorPopupWindow menuWindow = new SelectorPopupWindow(activity,R.layout.selector_callphone_dialog)
        .setBgColor2(Integer.MIN_VALUE)
        .bindClickEvent(R.id.btn_callphone,itemsOnClick);
    menuWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    return menuWindow;
  }
}
