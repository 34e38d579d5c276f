/*
 * Shows a resend countdown. start disables the view, records the uptime and posts tickRunnable.
 * Each tick works out the remaining seconds from elapsed uptime and reposts itself a second later
 * until time runs out, then re-enables the view with the resend text.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.R;

/**
 * A button displays "resend" string and a countdown timer for a string message that will be resent
 * to the phone of user.
 */
public class CountDownButton extends TextView {
    private static final int MAX_SECONDS = 60;

    private long startTime;

    private int totalSeconds = MAX_SECONDS;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick runs only while the view is VISIBLE; otherwise nothing is reposted and the
            // chain ends.
            if (getVisibility() == View.VISIBLE) {
                tick();
            }
        }
    };

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void tick() {
        // Remaining time comes from the clock, not from counting ticks, so late posts do not add
        // up.
        long elapsedSeconds = (SystemClock.uptimeMillis() - startTime) / 1000;

        // With start(60), the label counts from 60 down to 0; at 61 elapsed seconds the difference
        // is negative and the resend state appears.
        if (totalSeconds - elapsedSeconds >= 0) {
            setText(String.format(getContext().getString(R.string.msm_second_remain),
                    String.format("%d", totalSeconds - elapsedSeconds)));
            postDelayed(tickRunnable, 1000);
        } else {
            setEnabled(true);
            setText(R.string.msm_resend);
        }
    }

    public void start() {
        start(60);
    }

    public void start(int timeInSeconds) {
        // Removes any pending tick first, so a restart never leaves two chains running.
        removeCallbacks(tickRunnable);
        setEnabled(false);

        totalSeconds = timeInSeconds;
        startTime = SystemClock.uptimeMillis();
        post(tickRunnable);
    }

    public boolean isCounting() {
        long elapsedSeconds = (SystemClock.uptimeMillis() - startTime) / 1000;
        // True until elapsed seconds exceed totalSeconds, the same point where tick switches to
        // resend.
        return totalSeconds >= elapsedSeconds;
    }
}
