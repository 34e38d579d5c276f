/*
 * Resizes an activity's content view so that it shrinks to the visible window area when something
 * such as the soft keyboard covers a large part of it. attach must run after setContentView,
 * because the helper takes the first child of android.R.id.content. The instance stays alive only
 * through the global layout listener it registers. On the first layout the content height is
 * stored as the full height, and each later layout compares the visible display frame against it.
 */
package com.aldelin.linkage.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WindowResizeHelper {
    private Activity activity;
    private View contentView;

    private int statusBarHeight;

    private FrameLayout.LayoutParams contentParams;
    private int fullHeight;
    private boolean firstLayout = true;
    private int lastVisibleHeight;

    public static void attach(Activity activity) {
        new WindowResizeHelper(activity);
    }

    private WindowResizeHelper(Activity activity) {
        this.activity = activity;

        /**
         * activity根布局 android.R.id.content 是一个FrameLayout，
         * 其第一个子布局即通过setContentView所指定的布局
         * */
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }

                adjustLayout();
            }
        });

        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    private void adjustLayout() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int difference = fullHeight - visibleHeight;
            // A shrink of more than a quarter counts as covered. With fullHeight 1920 and a
            // visible height of 1000, the difference of 920 exceeds 480, so the height becomes
            // 1000, plus the status bar height when the visible frame starts below the top of the
            // screen.
            if (difference > fullHeight / 4) {
                if (statusBarHeight <= 0) {
                    contentParams.height = fullHeight - difference;
                } else {
                    contentParams.height = fullHeight - difference + DisplayUtil.getStatusBarHeight(activity);
                }
            } else {
                contentParams.height = fullHeight;
            }
            // lastVisibleHeight stops repeated layouts: the requestLayout here triggers another
            // global layout, which then finds the height unchanged.
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;

        return (rect.bottom - rect.top);
    }
}
