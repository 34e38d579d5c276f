package com.aldelin.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine images of its adapter as a grid of square cells: one image in a single larger
 * cell, four in two rows of two, any other count in rows of three. Tapping a cell is passed to the
 * adapter with the index of the cell.
 */
public class NineGridView extends ViewGroup {

    /**
     * Images past this count are not shown in the grid; the adapter still holds them.
     */
    public static final int MAX_SIZE = 9;

    /**
     * Defaults from the constructor: 250dp for a lone image and 5dp between cells.
     */
    private int singleImageSize;
    private int gridSpacing;
    /**
     * Set by onMeasure and read by onLayout, so layout must always follow a measure; columnCount
     * is zero until the first measure.
     */
    private int columnCount;
    private int gridSize;

    private NineGridViewAdapter mAdapter;
    /**
     * Cells created so far, kept so that binding a new adapter (once per list row bind) reuses them.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        singleImageSize = dp2px(250);
        gridSpacing = dp2px(5);
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Side in pixels of the cell used when there is only one image; it never exceeds the width of
     * the grid.
     */
    public void setSingleImageSize(int singleImageSize) {
        this.singleImageSize = singleImageSize;
        requestLayout();
    }

    public NineGridViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter's images; with none the grid is hidden.
     */
    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        List<NineGridImageInfo> imageInfo = adapter.getImageInfo();
        // A null list counts as empty; past MAX_SIZE only the first nine are shown.
        int count = imageInfo == null ? 0 : Math.min(imageInfo.size(), MAX_SIZE);
        if (count == 0) {
            removeAllViews();
            // GONE rather than INVISIBLE, so an empty grid takes no space in its row.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Children are trimmed or added to match count. Cells come from imageViews by index, so a
        // position gets back the same view and click listener.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        for (int i = getChildCount(); i < count; i++) {
            addView(getImageView(i), generateDefaultLayoutParams());
        }
        // Every cell is reloaded, because a reused cell still shows the previous adapter's image.
        for (int i = 0; i < count; i++) {
            adapter.onDisplayImage(getContext(), (ImageView) getChildAt(i),
                    imageInfo.get(i).getThumbnailUrl());
        }
        requestLayout();
    }

    private ImageView getImageView(final int index) {
        if (index < imageViews.size()) {
            return imageViews.get(index);
        }
        // The cell is built by whichever adapter is current when it is first needed, and is then
        // reused under later adapters.
        ImageView imageView = mAdapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is read at tap time, so the tap goes to the adapter bound now, not the
                // one that created the cell.
                mAdapter.onImageItemClick(getContext(), NineGridView.this, index,
                        mAdapter.getImageInfo());
            }
        });
        imageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        if (count > 0) {
            int totalWidth = width - getPaddingLeft() - getPaddingRight();
            if (count == 1) {
                columnCount = 1;
                // The lone cell is capped by the content width: 250dp on a 200dp-wide grid gives
                // 200dp.
                gridSize = Math.min(singleImageSize, totalWidth);
            } else {
                columnCount = count == 4 ? 2 : 3;
                // The width is split in three even for four images, so two by two leaves the right
                // third empty. Example: 320px wide with 10px spacing gives (320 - 20) / 3 = 100px
                // cells.
                gridSize = (totalWidth - gridSpacing * 2) / 3;
            }
            // Rounds up: 5 images in 3 columns need 2 rows; 4 in 2 columns need 2.
            int rowCount = (count + columnCount - 1) / columnCount;
            int cellSpec = MeasureSpec.makeMeasureSpec(gridSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // Example: 2 rows of 100px with 10px spacing give 210px plus vertical padding.
            height = gridSize * rowCount + gridSpacing * (rowCount - 1)
                    + getPaddingTop() + getPaddingBottom();
            // Without an exact width, the grid shrinks to the columns it uses: two 100px columns
            // give 210px plus padding.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = gridSize * columnCount + gridSpacing * (columnCount - 1)
                        + getPaddingLeft() + getPaddingRight();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int row = i / columnCount;
            int column = i % columnCount;
            // Cells fill rows from the left; no offset centres a short last row.
            int left = getPaddingLeft() + column * (gridSize + gridSpacing);
            int top = getPaddingTop() + row * (gridSize + gridSpacing);
            getChildAt(i).layout(left, top, left + gridSize, top + gridSize);
        }
    }
}
