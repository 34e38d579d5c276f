package com.aldelin.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, and how tall it is, from the window's
 * visible frame. The check runs on layout passes, so the window should resize with the keyboard
 * (adjustResize).
 */
public class KeyboardHelper {
    private View contentView;
    private KeyboardChangeListener listener;

    private int fullHeight;
    private boolean firstLayout = true;
    private boolean keyboardShown;
    private int lastVisibleHeight;

    public KeyboardHelper(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout is taken as the keyboard-free height, as in WindowResizeHelper.
                if (firstLayout) {
                    fullHeight = computeVisibleHeight();
                    // Starting from the keyboard-free height makes the first checkKeyboard return
                    // early, so the first layout never reports.
                    lastVisibleHeight = fullHeight;
                    firstLayout = false;
                }
                checkKeyboard();
            }
        });
    }

    public void setKeyboardChangeListener(KeyboardChangeListener listener) {
        this.listener = listener;
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
        setKeyboardChangeListener(listener);
    }

    private void checkKeyboard() {
        int visibleHeight = computeVisibleHeight();
        // Layout passes that leave the visible frame unchanged report nothing.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        // For example, a full height of 1920 and a visible height of 1100 give 820. That is above
        // the 480 threshold, so the keyboard is reported shown with height 820.
        int difference = fullHeight - visibleHeight;
        // A shrink of a quarter or less is taken as no keyboard, as in WindowResizeHelper.
        boolean shown = difference > fullHeight / 4;
        // Reported when the keyboard opens or closes, and again when an open keyboard changes
        // height (for example on switching input method).
        if (shown || keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                // A close reports height 0.
                listener.onKeyboardChange(shown, shown ? difference : 0);
            }
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Height of the window's visible frame; the keyboard's area lies outside it.
        return rect.bottom - rect.top;
    }

    public interface KeyboardChangeListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
