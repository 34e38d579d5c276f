/*
 * Shows or hides the soft keyboard through the system InputMethodManager, for a given view, an
 * activity's focused view, or an EditText.
 */
package com.aldelin.linkage.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法工具类
 */
public class IMEUtils {

    // 隐藏软键盘无特殊条件
    public static void hideSoftinput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding is requested only when the input method reports itself active, using the
            // window token of the view.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }

    // 隐藏软键盘，参数为Activity时取其当前获得焦点的View
    public static void hideSoftinput(Context context) {
        if (context instanceof Activity) {
            Activity mContext = (Activity) context;
            // With no focused view this is null, which the View overload ignores; contexts that
            // are not an Activity do nothing.
            View view = mContext.getCurrentFocus();
            hideSoftinput(view);
        }
    }

    // 显示软键盘,通过EditText显示
    public static void showSoftinput(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // A disabled field is left alone. An enabled one is made focusable and focused first,
            // so the keyboard has a target.
            if (editText != null && editText.isEnabled()) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        }
    }
}
