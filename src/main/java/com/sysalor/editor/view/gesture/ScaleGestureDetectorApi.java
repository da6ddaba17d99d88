package com.sysalor.editor.view.gesture;

import android.view.MotionEvent;

/**
 * Two-finger scale detection. The focus is the mean of the active pointers and the span twice
 * their mean distance from it; scaleFactor is the span now over the span at the previous event.
 * A gesture begins when a second pointer goes down and ends when fewer than two remain.
 */
public class ScaleGestureDetectorApi {

    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetectorApi detector);

        boolean onScaleBegin(ScaleGestureDetectorApi detector);

        void onScaleEnd(ScaleGestureDetectorApi detector);
    }

    private final OnScaleGestureListener listener;
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private float currentSpan;
    private float previousSpan;

    public ScaleGestureDetectorApi(OnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = pointerUp ? event.getActionIndex() : -1;
        int count = event.getPointerCount();
        int div = pointerUp ? count - 1 : count;

        float sumX = 0f;
        float sumY = 0f;
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        float fx = div > 0 ? sumX / div : 0f;
        float fy = div > 0 ? sumY / div : 0f;
        float devSum = 0f;
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) continue;
            float dx = event.getX(i) - fx;
            float dy = event.getY(i) - fy;
            devSum += (float) Math.sqrt(dx * dx + dy * dy);
        }
        float span = div > 0 ? devSum / div * 2f : 0f;

        boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (pointerUp && div < 2);
        if (inProgress && ending) {
            listener.onScaleEnd(this);
            inProgress = false;
            return true;
        }
        // A pointer change restarts the span so the factor does not jump.
        if (action == MotionEvent.ACTION_POINTER_DOWN || pointerUp) {
            focusX = fx;
            focusY = fy;
            currentSpan = span;
            previousSpan = span;
            if (!inProgress && div >= 2 && span > 0f) {
                inProgress = listener.onScaleBegin(this);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && inProgress) {
            focusX = fx;
            focusY = fy;
            currentSpan = span;
            boolean handled = true;
            if (previousSpan > 0f) {
                handled = listener.onScale(this);
            }
            if (handled) {
                previousSpan = currentSpan;
            }
        }
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        return previousSpan > 0f ? currentSpan / previousSpan : 1f;
    }
}
