/*
 * Reserves the divider's intrinsic width on the right and its height at the bottom of every item.
 * onDraw then paints the divider into that reserved space for each laid-out child, with margins
 * included. Both lines take their thickness from the same drawable.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldelin.linkage.R;

/**
 * Grid lines for a RecyclerView grid: each cell gets the divider along its right and bottom
 * edges.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.divider_grid);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bottom line, long enough to also cover the corner under the right line.
            int left = child.getLeft() - params.leftMargin;
            // Adding the divider width closes the corner where a right line meets the bottom line.
            // For example, a child ending at 200 with no margin and a 2px divider gives a line
            // ending at 202.
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
            // Right line.
            left = child.getRight() + params.rightMargin;
            top = child.getTop() - params.topMargin;
            // The right line stops at the child's bottom edge, and the bottom line covers the
            // corner below it.
            int bottom = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, left + divider.getIntrinsicWidth(), bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same offsets, so the last column and the last row also get lines on
        // their outer edges.
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }
}
