/*
 * Contract for a touch handler that reports drag, fling and scale gestures to one
 * OnGestureListener and says whether a scale is in progress.
 */
package com.aldelin.linkage.common.devices.photoviewlibs.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
