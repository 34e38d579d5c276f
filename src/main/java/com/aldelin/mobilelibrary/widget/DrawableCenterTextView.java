/*
 * Shifts the canvas before the normal TextView drawing so the left drawable, its padding and the
 * text are drawn as one horizontally centered group.
 */
package com.aldelin.mobilelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Centers the left compound drawable and the text together as one block, instead of pinning the
 * drawable to the left edge.
 */
public class DrawableCenterTextView extends TextView {
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    /**
     * Only a left drawable triggers the shift; with none, the view draws unchanged.
     */
    @Override protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = drawableLeft.getIntrinsicWidth();
                // Example: a width of 300, text of 100, a drawable of 24 and padding of 8 give a
                // body of 132, so the canvas moves (300 - 132) / 2 = 84 pixels right.
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // 居中偏移量
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }

        // Runs after the translate, so the drawable and the text are both drawn at the shifted
        // position.
        super.onDraw(canvas);
    }
}
