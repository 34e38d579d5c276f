package com.aldelin.linkage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldelin.linkage.R;

/**
 * Counter under a text box showing "current/max" characters. The text is valid while it is not
 * empty and not longer than the limit.
 */
public class RemainTextView extends TextView {

    private int maxNum;
    private int currentNum;

    public RemainTextView(Context context) {
        super(context);
    }

    public RemainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemainTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The shown text updates at once, so the counter never lags behind the limit.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        updateText();
    }

    public int getMaxNum() {
        return maxNum;
    }

    /**
     * The caller supplies the count, because this view watches no text box itself.
     */
    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        updateText();
    }

    public int getCurrentNum() {
        return currentNum;
    }

    /**
     * True for 0 < current <= max.
     */
    public boolean isWithinLimit() {
        // With the default maxNum of 0, every count is invalid until setMaxNum is called.
        return currentNum > 0 && currentNum <= maxNum;
    }

    /**
     * The opposite of isWithinLimit: empty, or over the limit.
     */
    public boolean isInvalid() {
        return !isWithinLimit();
    }

    /**
     * Same check as isInvalid.
     */
    public boolean isCountInvalid() {
        return !isWithinLimit();
    }

    /**
     * Same check as isInvalid.
     */
    public boolean isOutOfRange() {
        return !isWithinLimit();
    }

    private void updateText() {
        // The format receives the current count, then the max, for example 12 and 140.
        setText(getContext().getString(R.string.remain_text_format, currentNum, maxNum));
    }
}
