/*
 * Draws a drawable rotated by currentDegree around the view center, with an optional second
 * drawable drawn unrotated on top, and spins it to a chosen angle with an animation. startSpin
 * runs spinAnimation from startDegree through ten full turns to the target. The end listener marks
 * the view idle, keeps the target as the next start angle and reports it to the LotteryListener.
 * Clicks reach the listener given to setOnClickListener only when the view is idle and the press
 * began inside a square reaching touchRadius from the center.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.aldelin.linkage.R;
import com.aldelin.linkage.util.Logger;

public class LotteryView extends View implements View.OnClickListener {

    private Drawable rotatingDrawable;
    private Drawable staticDrawable;
    /**
     * True while no spin runs; startSpin, setDrawables and click forwarding all check it.
     */
    private boolean idle;
    private int rotatingHalfSize;
    private int staticHalfSize;
    private int touchRadius;
    private int currentDegree = 0; // 当前角度
    private int startDegree = 0; // 开始角度
    private int targetDegree = 0; // 目标角度
    private int centerX;
    private int centerY;
    private int spareSize;
    private int duration = DEFAULT_DURATION;
    private int rounds = DEFAULT_ROUNDS;
    /**
     * 是否等待被点击
     */
    private boolean clickPending;
    private OnClickListener clickListener;
    private LotteryListener lotteryListener;

    private Animation spinAnimation = new Animation() {
        @Override
        public void reset() {
            super.reset();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Sweeps 360 * DEFAULT_ROUNDS - startDegree + targetDegree degrees starting from
            // startDegree, so the angle ends at targetDegree. Example: start 90 and target 30 give
            // a sweep of 3540, and halfway through the angle is (90 + 1770) % 360 = 60.
            currentDegree = (startDegree + (int) ((360 * DEFAULT_ROUNDS - startDegree + targetDegree)
                            * interpolatedTime)) % 360;
            invalidate();
        }
    };

    private Animation.AnimationListener spinEndListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            idle = true;
            // Keeping the target as the next start lets the next spin begin from the angle on
            // screen.
            currentDegree = targetDegree;
            startDegree = targetDegree;
            if (lotteryListener != null) {
                lotteryListener.onSpinEnd(currentDegree % 360);
            }
        }
    };

    private static final int DEFAULT_DURATION = 5 * 1000; // 毫秒
    private static final int DEFAULT_ROUNDS = 10;

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatingDrawable == null) {
            return;
        }
        // The center is set only while drawing, and dispatchTouchEvent tests against it, so
        // touches before the first draw are compared with 0, 0.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Logs the angle on every frame of the spin.
        Logger.logWarn("CJH", "mDegree:" + currentDegree);
        canvas.save();
        canvas.rotate(currentDegree % 360, centerX, centerY);
        rotatingDrawable.setBounds(centerX - rotatingHalfSize, centerY - rotatingHalfSize, centerX + rotatingHalfSize, centerY + rotatingHalfSize);
        rotatingDrawable.draw(canvas);
        canvas.restore();
        if (staticDrawable != null) {
            staticDrawable.setBounds(centerX - staticHalfSize, centerY - staticHalfSize, centerX + staticHalfSize, centerY + staticHalfSize);
            staticDrawable.draw(canvas);
        }
    }

    public void startSpin(int degree) {
        if (idle && rotatingDrawable != null) {
            spinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            spinAnimation.setDuration(duration);
            spinAnimation.setAnimationListener(spinEndListener);
            // Target angles of 360 and above wrap into 0 to 359.
            targetDegree = degree % 360;
            // Clearing idle blocks new spins, drawable changes and click forwarding until
            // onAnimationEnd.
            idle = false;
            LotteryView.this.startAnimation(spinAnimation);
        }
    }

    public void setDrawables(Drawable drawable, Drawable staticDrawable) {
        if (idle) {
            rotatingDrawable = drawable;
            this.staticDrawable = staticDrawable;
            invalidate();
        }
    }

    public void onSpinReset() {

    }

    private void initDimensions() {
        // Both drawables use the same half size, taken from R.dimen.w526.
        rotatingHalfSize = getResources().getDimensionPixelSize(R.dimen.w526) / 2;
        staticHalfSize = getResources().getDimensionPixelSize(R.dimen.w526) / 2;
        touchRadius = getResources().getDimensionPixelSize(R.dimen.w118) / 2;
        idle = true;
        // The internal listener goes on the superclass because the override below only stores the
        // caller's listener.
        super.setOnClickListener(this);
    }

    public void setLotteryListener(LotteryListener listener) {
        lotteryListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (idle && (clickPending) && clickListener != null) {
            clickListener.onClick(v);
        }
        // The pending flag is cleared on every click, so each forwarded click needs its own
        // ACTION_DOWN in the center area.
        clickPending = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float tx = event.getX();
        float ty = event.getY();
        // Only ACTION_DOWN sets the flag; the event then continues through normal dispatch, which
        // produces the click.
        if (event.getAction() == MotionEvent.ACTION_DOWN && tx > centerX - touchRadius && tx < centerX + touchRadius &&
                ty > centerY - touchRadius && ty < centerY + touchRadius) {
            clickPending = true;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface LotteryListener {

        void onSpinEnd(int degree);
    }
}
