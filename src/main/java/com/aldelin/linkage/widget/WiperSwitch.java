/*
 * A tap reaches onTouchEvent, and its release calls performClick, which flips checked through
 * setChecked. setChecked redraws through invalidate and tells the listener, and onDraw reads
 * checked to pick the track colour and the thumb's side. The size comes from two dimension
 * resources, bounded by the parent's measure spec.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldelin.linkage.R;

/**
 * On/off switch: a rounded track with a round thumb, on the right and in the "on" colour when
 * checked. A tap toggles it. The listener hears every change of state, from a tap or from
 * setChecked.
 */
public class WiperSwitch extends View {

    private boolean checked;
    private OnChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw, so drawing allocates no rectangle.
     */
    private final RectF track = new RectF();

    public WiperSwitch(Context context) {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WiperSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbPaint.setColor(getResources().getColor(R.color.wiper_switch_thumb));
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again neither redraws nor calls the listener.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        // Toggling here, before super, means any performClick call flips the state, not only a
        // touch.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Returning true for every event while enabled keeps the gesture coming here; the toggle
        // happens once, on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDimensionPixelSize(R.dimen.wiper_switch_width);
        int height = getResources().getDimensionPixelSize(R.dimen.wiper_switch_height);
        // resolveSize keeps the resource size unless the spec forces an exact size or caps it
        // lower.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        trackPaint.setColor(getResources().getColor(checked
                ? R.color.wiper_switch_on : R.color.wiper_switch_off));
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float inset = height / 10f;
        // E.g. height 30 gives radius 15 and inset 3, so the thumb has radius 12; with width 60
        // its centre is at x=45 when checked and x=15 when not.
        float centerX = checked ? getWidth() - radius : radius;
        canvas.drawCircle(centerX, radius, radius - inset, thumbPaint);
    }

    public interface OnChangedListener {
        void onChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
