/*
 * Draws a pie in the largest centred square that fits inside the padding. Setters store the value
 * and call invalidate so onDraw repaints. The progress is clamped to the max in force at the time
 * it is set.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.linkage.R;

/**
 * Round progress drawn as a pie: a full disc in the background colour, and a slice from twelve
 * o'clock, clockwise, for progress / max.
 */
public class PieProgress extends View {

    /**
     * With a default of 100, progress reads as a percentage when setMax is never called.
     */
    private int max = 100;
    private int progress;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieProgress(Context context) {
        this(context, null);
    }

    public PieProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(getResources().getColor(R.color.pie_progress_background));
        progressPaint.setColor(getResources().getColor(R.color.pie_progress_foreground));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamping uses the current max. With max 100, a value of 150 becomes 100 and -5 becomes
        // 0, so set max before progress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The square takes the shorter side of the content area. A 200x120 area gives 120, and the
        // square is shifted (200-120)/2 = 40 to centre it horizontally.
        float size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, backgroundPaint);
        // With max 0 or below, only the disc is drawn, so no division by a zero max happens.
        if (max > 0 && progress > 0) {
            // A start of -90 degrees is twelve o'clock. The sweep is computed in float, so 25 of
            // 100 gives 90 degrees, and useCenter true fills the wedge to the centre.
            canvas.drawArc(bounds, -90, 360f * progress / max, true, progressPaint);
        }
    }
}
