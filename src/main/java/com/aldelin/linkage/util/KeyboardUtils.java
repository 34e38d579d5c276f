/*
 * Shows and hides the soft keyboard through the InputMethodManager taken from a view's or
 * context's system services. Hiding needs a window token, which comes from a given view or from
 * the activity's currently focused view. Showing first makes the EditText focusable and focused so
 * the keyboard has a target.
 */
package com.aldelin.linkage.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideKeyboard(View view) {
        if (null != view) {
            InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is attempted only while the input method reports itself active.
            if (inputMgr.isActive()) {
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            // With no focused view, getCurrentFocus gives null and the call does nothing; contexts
            // that are not activities are ignored.
            hideKeyboard(((Activity) context).getCurrentFocus());
        }
    }

    public static void showKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager inputMgr = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null && editText.isEnabled()) {
                // Focus is granted and requested before showSoftInput so the keyboard attaches to
                // this field.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);

                editText.requestFocus();
                inputMgr.showSoftInput(editText, 0);
            }
        }
    }

    public static boolean isKeyboardActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    public static boolean hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
