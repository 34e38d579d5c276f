/*
 * Draws a row of page indicator dots: total dots, where the one at index uses the active drawable
 * and size and the rest use the inactive ones. Drawables, sizes, spacing and alignment mode come
 * from styled attributes. onSizeChanged fits the sizes to the content height and fills in the
 * spacing, then onDraw places the row left, centered or right inside the padded area. Nothing is
 * drawn until total is positive and a size change has given a positive content width.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.linkage.R;

/**
 * 小红点
 */
public class DotView extends View {
    public static final int MODE_CENTER = 0; // 中间
    public static final int MODE_LEFT = 1; // 左对齐
    public static final int MODE_RIGHT = 2; // 右对齐

    /**
     * 焦点图
     */
    private Drawable activeDrawable;
    /**
     * 未选中焦点图
     */
    private Drawable inactiveDrawable;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int contentHeight;
    private int contentWidth;
    /**
     * 焦点间的间距
     */
    private int dotSpacing;

    /**
     * 大小
     */
    private int inactiveSize;
    private int activeSize;
    private int mode = MODE_CENTER;

    private int total;
    private int index;

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化图片
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DotView, defStyle, 0);
        activeDrawable = a.getDrawable(0);
        inactiveDrawable = a.getDrawable(2);
        // -1 marks the spacing as unset; onSizeChanged replaces it with the inactive dot size.
        dotSpacing = a.getDimensionPixelSize(4,
                -1);

        inactiveSize = a.getDimensionPixelSize(
                3, -1);
        // The active size falls back to the inactive size when none is given.
        activeSize = a.getDimensionPixelSize(1,
                inactiveSize);
        mode = a.getInt(5, MODE_CENTER);
        a.recycle();
        // Padding is read only here, so later padding changes are ignored, and the one-argument
        // constructor leaves all padding at zero.
        cachePadding();
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context) {
        super(context);
    }

    private void cachePadding() {
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inactiveSize > 0 && contentWidth > 0 && total > 0
                && activeDrawable != null && inactiveDrawable != null) {
            canvas.save();
            int left = paddingLeft;
            if (mode == MODE_CENTER) {
                // The row is one active dot plus total - 1 steps of spacing + inactive size.
                // Example: content width 100, active 12, inactive 8, spacing 8 and total 4 give a
                // row of 60 and a left offset of 20.
                left += (contentWidth - (activeSize + (total - 1) * (dotSpacing + inactiveSize))) / 2;
            } else if (mode == MODE_RIGHT) {
                left += contentWidth - (activeSize + (total - 1) * (dotSpacing + inactiveSize));
            }
            int top = paddingTop + (contentHeight - inactiveSize) / 2;
            Drawable daw;
            // 画未选中的
            for (int i = 0; i < total; i++) {
                if (i < index) {
                    int temp = left + (dotSpacing + inactiveSize) * i;
                    inactiveDrawable.setBounds(temp, top, temp + inactiveSize, top + inactiveSize);
                    daw = inactiveDrawable;
                    daw.draw(canvas);
                } else if (i > index) {
                    // Dots after the active one shift right by the extra width of the active dot.
                    // With the numbers above and index 2, dots sit at 20 and 36, the active dot
                    // spans 52 to 64 and the last dot starts at 72, keeping an 8 pixel gap.
                    int temp = left + (dotSpacing + inactiveSize) * i + (activeSize - inactiveSize);
                    inactiveDrawable.setBounds(temp, top, temp + inactiveSize, top + inactiveSize);
                    daw = inactiveDrawable;
                    daw.draw(canvas);
                }
            }
            int temp = left + index * (dotSpacing + inactiveSize);
            // The active dot is centered vertically on its own size, which may differ from the
            // inactive size.
            top = paddingTop + (contentHeight - activeSize) / 2;
            activeDrawable.setBounds(temp, top, temp + activeSize, top + activeSize);
            daw = activeDrawable;
            daw.draw(canvas);
            canvas.restore();
        }
    }

    public void setTotal(int size) {
        // Total never drops below 1. No redraw is requested here, so the change appears on the
        // next draw.
        if (size < 1) {
            total = 1;
        } else {
            total = size;
        }
    }

    public void setIndex(int index) {
        if (index <= 0) {
            this.index = 0;
        } else {
            // Index is clamped to 0 through total - 1, so setTotal should be called first.
            // postInvalidate then schedules a redraw.
            this.index = Math.min(index, total - 1);
        }
        postInvalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            contentHeight = h - paddingTop - paddingBottom;
            contentWidth = w - paddingLeft - paddingRight;
            // A size that is unset, zero or taller than the content height becomes the content
            // height.
            if (inactiveSize > 0 && inactiveSize <= contentHeight) {
            } else {
                inactiveSize = contentHeight;
            }
            if (activeSize > 0 && activeSize <= contentHeight) {
            } else {
                activeSize = contentHeight;
            }
            if (dotSpacing == -1) {
                dotSpacing = inactiveSize;
            }
        }
    }
}
