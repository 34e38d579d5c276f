package com.aldelin.linkage.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for the attachments of a form inside a scrolling page: the RecyclerView wraps the height of
 * all its rows, and the page scrolls rather than the grid.
 */
public class AutoGridLayoutManager extends GridLayoutManager {

    public AutoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Auto-measure lets a wrap_content RecyclerView take the height of all its rows.
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // The grid never scrolls vertically, so vertical drags go to the enclosing page.
        return false;
    }
}
