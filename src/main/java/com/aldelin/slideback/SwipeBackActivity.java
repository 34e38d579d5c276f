package com.aldelin.slideback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * Lets the user close the screen by dragging from its left edge. A screen turns this off with
 * SwipeBackHelper.getCurrentPage(this) and the page's switch.
 */
public class SwipeBackActivity extends FragmentActivity {

    /**
     * onPostCreate runs after a subclass's onCreate, so the content that onCreate set is already
     * there to wrap.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Wraps the window content once it is set; a screen that already asked for its page in
        // onCreate keeps that page.
        SwipeBackHelper.getCurrentPage(this);
    }
}
