/*
 * TextView that limits itself to a set number of lines and lets a separately bound toggle TextView
 * switch it between collapsed and full height. Each text change marks an update as pending and
 * posts CollapseTask, which measures line bounds once layout exists; onSizeChanged posts it again
 * while the update is still pending. Clicks on the toggle reuse the measured heights and flip the
 * state, which is read back from the max height that the setMaxHeight override records. bindToggle
 * must be called before any of this takes effect.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CollapsingTextView extends TextView implements TextWatcher, View.OnClickListener {
    private static final int DEFAULT_COLLAPSED_LINES = 6;
    private int collapsedLineCount = DEFAULT_COLLAPSED_LINES;
    private int collapsedHeight;
    private int fullHeight;
    private boolean pendingUpdate;
    private Rect lineBounds = new Rect();
    private int currentMaxHeight = Integer.MAX_VALUE;
    private CollapseTask updateTask = new CollapseTask();
    private TextView toggleView;

    private String expandText;
    private String collapseText;

    public CollapsingTextView(Context context) {
        this(context, null);
    }

    public CollapsingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && pendingUpdate) {
            post(updateTask);
        }
    }

    public void bindToggle(TextView toggleView, String expandText, String collapseText) {
        this.toggleView = toggleView;
        this.expandText = expandText;
        this.collapseText = collapseText;
        this.toggleView.setOnClickListener(this);
    }

    public void setCollapsingLineCount(int lineCount) {
        // Zero or negative counts fall back to six; the new count is only used on the next
        // measured update.
        this.collapsedLineCount = lineCount > 0 ? lineCount : DEFAULT_COLLAPSED_LINES;
    }

    class CollapseTask implements Runnable {
        public void run() {
            refreshCollapseState(true);
        }
    }

    private void refreshCollapseState(boolean shouldCalculate) {
        int totalLines = getLineCount();
        // Returning here leaves pendingUpdate set, so a later size change retries.
        if (toggleView == null || totalLines == 0) return;
        if (shouldCalculate) {
            getLineBounds(totalLines - 1, lineBounds);
            fullHeight = lineBounds.top + lineBounds.bottom;
            if (totalLines > collapsedLineCount) {
                getLineBounds(collapsedLineCount, lineBounds);
                collapsedHeight = lineBounds.top + getPaddingBottom();
            } else {
                // Zero marks text that fits, which hides the toggle below.
                collapsedHeight = 0;
            }
        }
        if (collapsedHeight == 0) {
            setMaxHeight(fullHeight);
            toggleView.setVisibility(GONE);
        } else {
            toggleView.setVisibility(VISIBLE);
            // A fresh measurement always starts collapsed; a click collapses when fully expanded
            // and expands otherwise.
            if (shouldCalculate || currentMaxHeight == fullHeight) {
                setMaxHeight(collapsedHeight);
                toggleView.setText(expandText);
            } else {
                setMaxHeight(fullHeight);
                toggleView.setText(collapseText);
            }
        }
        pendingUpdate = false;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
        pendingUpdate = true;
        post(updateTask);
    }

    @Override public void onClick(View v) {
        refreshCollapseState(false);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.currentMaxHeight = maxHeight;
    }
}
