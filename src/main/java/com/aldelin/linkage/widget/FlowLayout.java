/*
 * Lays out an adapter's item views left to right and wraps to a new row when the next view would
 * pass the available width. setAdapter and each data change rebuild all children with getView(i,
 * null, this), without reusing views, and request a layout. onMeasure stores how many children
 * each row holds in rowCounts and tracks the tallest child height. onLayout then places children
 * in order from those counts, so it depends on a measure pass having run. A click on a child is
 * reported through performItemClick with its child index.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 流式布局
 */
public class FlowLayout extends AdapterView<ListAdapter> implements View.OnClickListener {

    private ListAdapter adapter;
    private AdapterDataObserver dataObserver;
    private int rowHeight;
    public int verticalSpacing = 13;
    public int horizontalSpacing = 20;
    private SparseIntArray rowCounts = new SparseIntArray();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer on the previous adapter is removed so its changes no longer rebuild this
        // view.
        if (null != this.adapter && null != dataObserver) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            dataObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataObserver);
            addChildViews();
            requestLayout();
        } else {
            removeAllViewsInLayout();
            invalidate();
        }
    }

    private void addChildViews() {
        removeAllViewsInLayout();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, i, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0, height = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The running line width starts at the horizontal padding and includes a trailing
        // horizontalSpacing after each child.
        int currentLineWidth = getPaddingLeft() + getPaddingRight();
        if (adapter != null) {
            int count = getChildCount();
            int currentLineCount = 0;
            int row = 0;
            rowCounts.clear();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // rowHeight is a field that only grows across measure passes, and every row uses
                // it.
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                int childWidth = child.getMeasuredWidth();
                // Example with width 200, no padding and spacing 20: children of width 80, 80 and
                // 80 give line widths 100 and then 200. The third would make 280, so row 0 gets 2
                // children and a width of 180, and the last row holds 1 child of width 80. A first
                // child wider than the line records an empty row 0 before it.
                if (childWidth + currentLineWidth > widthSize) {
                    rowCounts.put(row, currentLineCount);
                    row++;
                    width = Math.max(width, currentLineWidth - horizontalSpacing);
                    currentLineWidth = getPaddingLeft() + getPaddingRight();
                    currentLineCount = 0;
                }
                currentLineCount++;
                currentLineWidth += childWidth + horizontalSpacing;
                if (i == count - 1) {
                    rowCounts.put(row, currentLineCount);
                    currentLineWidth -= horizontalSpacing;
                    width = Math.max(width, currentLineWidth);
                    currentLineCount = 0;
                }
            }
            // With an AT_MOST or UNSPECIFIED width the result is the widest row, which is not
            // limited to widthSize.
            if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
            }
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            } else {
                row = rowCounts.size();
                // Rows stack at rowHeight each, with verticalSpacing between them.
                height = getPaddingTop() + getPaddingBottom() + rowHeight * row + (row - 1) * verticalSpacing;
            }
            // With no adapter, the size that super.onMeasure set is kept.
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = rowCounts.size();
        int currentChild = 0;
        for (int i = 0; i < count; i++) {
            int rowNumber = rowCounts.get(i);
            // Row i starts below i rows and i vertical gaps.
            int top = getPaddingTop() + (verticalSpacing) * i + rowHeight * i;
            int left = getPaddingLeft();
            for (int j = 0; j < rowNumber; j++) {
                View child = getChildAt(currentChild);
                // Stops early if rowCounts lists more children than are present.
                if (null == child) return;
                currentChild++;
                // The click listener is set again on every layout pass.
                child.setOnClickListener(this);
                int childWidth = child.getMeasuredWidth();
                // Every child gets the full row height, whatever its measured height.
                child.layout(left, top, left + childWidth, top + rowHeight);
                left += childWidth + horizontalSpacing;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Children are added in adapter order, so the child index serves as the adapter position;
        // the id is always 0.
        performItemClick(v, indexOfChild(v), 0);
    }

    private class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            addChildViews();
            requestLayout();
        }
    }

    @Override
    public void setSelection(int position) {

    }

    @Override
    public View getSelectedView() {
        return null;
    }
}
