/*
 * Static helpers that open ActionPopup menus for photo picking, comment actions, calling, sharing,
 * saving, and the around filter and help views. Each one first hides the soft keyboard and
 * inflates its layout into a new popup. It then attaches the caller's single listener to every
 * action view, so the caller tells them apart by view id. Finally it shows the popup and returns
 * it so the caller can dismiss it later. Most appear at the bottom centre of the parent's window;
 * the two around popups are placed relative to the parent view instead.
 */
package com.aldelin.linkage.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.aldelin.linkage.R;

public class PopupHelper {
    /**
     * 显示图片选项
     */
    public static ActionPopup showPhotoPicker(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        // Integer.MIN_VALUE has the bit pattern 0x80000000, which read as an ARGB colour is black
        // at half opacity.
        ActionPopup popup = new ActionPopup(activity, R.layout.selector_pic_dialog)
                .setBackgroundColor(Integer.MIN_VALUE);
        popup.setClickListener(R.id.btn_take_photo, listener);
        popup.setClickListener(R.id.btn_pick_photo, listener);
        // Bottom and horizontal-centre gravity with zero offsets pin the popup to the bottom edge
        // of the window that holds parent.
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popup;
    }

    /**
     * 显示回复菜单
     */
    public static ActionPopup showCommentMenu(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        // setClickListener returns the popup, so the calls chain and the assigned value is the
        // popup itself.
        ActionPopup popup = new ActionPopup(activity, R.layout.selector_comment_dialog)
                .setBackgroundColor(Integer.MIN_VALUE)
                .setClickListener(R.id.btn_reply_comment, listener)
                .setClickListener(R.id.btn_delete_comment, listener);
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popup;
    }

    /**
     * 显示打电话菜单
     */
    public static ActionPopup showCallPhoneMenu(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        ActionPopup popup = new ActionPopup(activity, R.layout.selector_callphone_dialog)
                .setBackgroundColor(Integer.MIN_VALUE)
                .setClickListener(R.id.btn_callphone, listener);
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popup;
    }

    /**
     * 显示分享菜单
     */
    public static ActionPopup showShareMenu(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        ActionPopup popup = new ActionPopup(activity, R.layout.selector_weixinshare_dialog)
                .setBackgroundColor(Integer.MIN_VALUE)
                .setClickListener(R.id.share_scene, listener)
                .setClickListener(R.id.share_friends, listener)
                .setClickListener(R.id.qq_scene, listener)
                .setClickListener(R.id.qq_zone, listener);
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popup;
    }

    /**
     * 显示保存图片菜单
     */
    public static ActionPopup showSavePhotoMenu(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        ActionPopup popup = new ActionPopup(activity, R.layout.selector_savephoto_dialog)
                .setBackgroundColor(Integer.MIN_VALUE)
                .setClickListener(R.id.btn_save, listener);
        popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popup;
    }

    /**
     * 显示周边选项
     */
    public static ActionPopup showAroundFilterMenu(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        // No background colour is set here, unlike the bottom menus.
        ActionPopup popup = new ActionPopup(activity, R.layout.dialog_around_progress)
                .setClickListener(R.id.tv_all, listener)
                .setClickListener(R.id.tv_increased, listener)
                .setClickListener(R.id.tv_accept, listener)
                .setClickListener(R.id.tv_manage, listener)
                .setClickListener(R.id.tv_lawsuit, listener);
        popup.setAnimationStyle(R.style.AnimTop);
        // Anchored just below parent rather than at the window bottom, using AnimTop as its
        // transition.
        popup.showAsDropDown(parent);
        return popup;
    }

    /**
     * 显示周边帮助
     */
    public static ActionPopup showAroundHelp(Activity activity, View parent, View.OnClickListener listener) {
        hideKeyboard(activity, parent);
        ActionPopup popup = new ActionPopup(activity, R.layout.dialog_around_help)
                .setClickListener(R.id.tv_help, listener);
        // Wrap-content width sizes the popup to its content, whose measured width sets the
        // horizontal offset below.
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.AnimLeft);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The popup sits flush to the left of parent: with parent at screen (300, 120) and content
        // 200 wide, it opens at (100, 120).
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - popup.getContentView().getMeasuredWidth(),
                location[1]);
        return popup;
    }

    public static void hideKeyboard(Context context, View view) {
        try {
            // A null window token means the view is not attached, so there is no window to hide
            // the keyboard from.
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves a keyboard that was forced open; any failure here is
                // swallowed so the popup still opens.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable e) {
        }
    }
}
