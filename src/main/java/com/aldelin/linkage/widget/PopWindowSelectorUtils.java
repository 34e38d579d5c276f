/*
 * Factory methods for bottom popups. Each one hides the soft keyboard and builds a
 * SelectorPopupWindow from one layout. It then dims the background with half-transparent black,
 * binds that layout's buttons to the caller's single listener, and shows the popup at the bottom
 * of the parent's window. The caller's listener must tell the buttons apart by view id. The popup
 * is returned so the caller can dismiss it after handling a click.
 */
package com.aldelin.linkage.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldelin.linkage.R;

public class PopWindowSelectorUtils {

	/**
	 * Binds the take-photo and pick-photo buttons.
	 */
	public static SelectorPopupWindow popPicSelector(Activity context,
			View parent, View.OnClickListener itemsOnClick) {
		hideSoftKeyPad(context, parent);// 隐藏软件盘
		SelectorPopupWindow popCitySelector = new SelectorPopupWindow(context,
				R.layout.selector_pic_dialog).setBgColor2(0x80000000);
		popCitySelector.bindClickEvent(R.id.btn_take_photo, itemsOnClick);
		popCitySelector.bindClickEvent(R.id.btn_pick_photo, itemsOnClick);
		popCitySelector
				.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popCitySelector;
	}

	/**
	 * Binds the reply and delete buttons of the comment layout.
	 */
	public static SelectorPopupWindow popCommentSelector(Activity context,
			View parent, View.OnClickListener itemsOnClick) {
		hideSoftKeyPad(context, parent);// 隐藏软件盘
		SelectorPopupWindow popCitySelector = new SelectorPopupWindow(context,
				R.layout.selector_comment_dialog).setBgColor2(0x80000000)
				.bindClickEvent(R.id.btn_reply_comment, itemsOnClick).bindClickEvent(R.id.btn_delete_comment, itemsOnClick);
		popCitySelector.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popCitySelector;
	}

	/**
	 * Binds the one call button.
	 */
	public static SelectorPopupWindow popCallPhoneSelector(Activity context,
			View parent, View.OnClickListener itemsOnClick) {
		hideSoftKeyPad(context, parent);// 隐藏软件盘
		SelectorPopupWindow popCitySelector = new SelectorPopupWindow(context,
				R.layout.selector_callphone_dialog).setBgColor2(0x80000000)
				.bindClickEvent(R.id.btn_callphone, itemsOnClick);
		popCitySelector.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popCitySelector;
	}

	/**
	 * Binds four share targets to the same listener.
	 */
	public static SelectorPopupWindow popWeixinShareSelector(Activity context,
			View parent, View.OnClickListener itemsOnClick) {
		hideSoftKeyPad(context, parent);// 隐藏软件盘
		SelectorPopupWindow popCitySelector = new SelectorPopupWindow(context,
				R.layout.selector_weixinshare_dialog).setBgColor2(0x80000000)
				.bindClickEvent(R.id.share_scene, itemsOnClick)
				.bindClickEvent(R.id.share_friends, itemsOnClick).bindClickEvent(R.id.qq_scene, itemsOnClick).bindClickEvent(R.id.qq_zone, itemsOnClick);
		popCitySelector.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popCitySelector;
	}

	/**
	 * Binds the save button.
	 */
	public static SelectorPopupWindow popSaveDrawableSelector(Activity context,
			View parent, View.OnClickListener itemsOnClick) {
		hideSoftKeyPad(context, parent);// 隐藏软件盘
		SelectorPopupWindow popCitySelector = new SelectorPopupWindow(context,
				R.layout.selector_savephoto_dialog).setBgColor2(0x80000000)
				.bindClickEvent(R.id.btn_save, itemsOnClick);
		popCitySelector.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popCitySelector;
	}

	/**
	 * Returns early when the view is null or not yet attached, since there is then no window
	 * token. Any throwable is swallowed, so a failure to hide the keyboard never stops the popup
	 * from showing.
	 */
	public static void hideSoftKeyPad(Context context, View view) {
        try {
            if (view == null || view.getWindowToken() == null) {
                return;
            }
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable e) {
        }
	}
}
