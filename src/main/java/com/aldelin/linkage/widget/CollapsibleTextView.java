/*
 * Limits the text view to its first collapsingLineCount lines and drives a separate toggle view
 * that switches between that collapsed height and the full height. Each text change sets
 * pendingUpdate and posts a runnable that recomputes both heights from the laid-out lines, and
 * onSizeChanged posts it again if an update is still pending once the view has a nonzero size.
 * Clicks on the toggle switch between the stored heights without recalculating them. Nothing
 * happens until setToggleView has been called, because the update returns early while toggleView
 * is null.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView with collapsing behavior.
 */
public class CollapsibleTextView extends TextView implements TextWatcher,
        View.OnClickListener {

    private int collapsedHeight;     // 折叠状态高度
    private int expandedHeight;      // 展开状态高度
    private TextView toggleView;      // 切换按钮
    private String collapsedText;    // 折叠状态显示文本
    private String expandedText;     // 展开状态显示文本
    /**
     * Set on every text change and cleared only when updateCollapsedState runs to its end, so an
     * update skipped for lack of lines is retried on the next nonzero resize.
     */
    private boolean pendingUpdate;
    /**
     * Number of lines kept visible when collapsed; the line at this index is the first one cut
     * off.
     */
    private int collapsingLineCount = 6;
    private CollapseRunnable collapseRunnable = new CollapseRunnable();

    private Rect lineBounds = new Rect();

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int wo, int ho) {
        super.onSizeChanged(w, h, wo, ho);
        // Posting defers the recalculation until after the current layout pass; a zero width or
        // height does not trigger it.
        if (w > 0 && h > 0 && pendingUpdate) {
            post(collapseRunnable);
        }
    }

    public void setToggleView(TextView button,
                              String collapsedText,
                              String expandedText) {
        this.toggleView = button;
        this.collapsedText = collapsedText;
        this.expandedText = expandedText;
        this.toggleView.setOnClickListener(this);
    }

    public void setCollapsingLineCount(int lineCount){
        // Zero or negative counts fall back to the default of 6.
        this.collapsingLineCount = lineCount > 0 ? lineCount : 6;
    }

    /**
     * Mirrors the last value passed through setMaxHeight so a click can tell which state is
     * showing.
     */
    private int currentMaxHeight = Integer.MAX_VALUE;

    private void updateCollapsedState(boolean recalculat) {
        int lineCount = getLineCount();
        // With no toggle or no laid-out lines, nothing changes and pendingUpdate stays set.
        if (toggleView == null || lineCount == 0) {
            return;
        }

        if (recalculat) {
            /// 展开状态的显示高度
            getLineBounds(lineCount - 1, lineBounds);
            // The expanded height is derived from the bounds of the last line, at index lineCount
            // - 1.
            expandedHeight = lineBounds.top + lineBounds.bottom;

            if (lineCount > collapsingLineCount) {
                /// 折叠状态下的显示最大高度
                getLineBounds(collapsingLineCount, lineBounds);
                // Example: with collapsingLineCount 6 and 10 lines, index 6 is the seventh line,
                // so its top edge plus the bottom padding ends the view just below the sixth line.
                collapsedHeight = lineBounds.top + getPaddingBottom();
            } else {
                // Zero marks text short enough to need no toggle.
                collapsedHeight = 0;
            }
        }

        if (collapsedHeight == 0) {
            setMaxHeight(expandedHeight);
            toggleView.setVisibility(GONE);
        } else {
            toggleView.setVisibility(VISIBLE);
            // A recalculation always lands in the collapsed branch. A click expands only when
            // currentMaxHeight differs from expandedHeight. Example: after a collapse
            // currentMaxHeight equals collapsedHeight, so the first click expands and the second
            // collapses again.
            if ((!recalculat) && currentMaxHeight != expandedHeight){
                /// 当前未展开时，点击切换为展开
                setMaxHeight(expandedHeight);
                toggleView.setText(expandedText);
            } else {
                setMaxHeight(collapsedHeight);
                toggleView.setText(collapsedText);
            }
        }

        pendingUpdate = false;
    }

    /*
     * TextWatcher
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        pendingUpdate = true;
        post(collapseRunnable);
    }

    /*
     * OnClickListener
     */

    @Override
    public void onClick(View v) {
        updateCollapsedState(false);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        // Recorded after the superclass call so onClick can compare it against expandedHeight.
        this.currentMaxHeight = maxHeight;
    }

    class CollapseRunnable implements Runnable{
        @Override
        public void run() {
            updateCollapsedState(true);
        }
    }

}
