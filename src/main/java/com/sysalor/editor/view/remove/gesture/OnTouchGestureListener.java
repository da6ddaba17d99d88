/*
 * Turns gesture callbacks into one stroke on the view: down starts it, single-finger scrolls
 * extend it, and a long press or a lift ends it.
 */
package com.sysalor.editor.view.remove.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.remove.RemoveView;

/**
 * Drawing with the remove view's current pen; a long press shows the original picture until the
 * finger is lifted.
 */
public class OnTouchGestureListener extends OnMoveTouchGestureListener {

    /**
     * Set by a long press and cleared on the lift; while it is set, scrolls draw nothing.
     */
    private boolean longPressed = false;

    public OnTouchGestureListener(RemoveView removeView) {
        super(removeView);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (removeView == null || e == null) return false;
        // Touch positions are converted to bitmap coordinates before they reach the stroke.
        removeView.startStroke(removeView.toX(e.getX()), removeView.toY(e.getY()));
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (removeView == null || e2 == null || longPressed) return false;
        // With two or more fingers, the inherited pan and zoom handles the event instead of
        // drawing.
        if (e2.getPointerCount() > 1) return super.onScroll(e1, e2, distanceX, distanceY);
        removeView.moveStroke(removeView.toX(e2.getX()), removeView.toY(e2.getY()));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (removeView == null) return;
        longPressed = true;
        // The stroke is committed before the original is shown; the endStroke on the later lift is
        // then a no-op.
        removeView.endStroke();
        removeView.getLongPressLiveData().setValue(true);
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        if (removeView == null) return;
        removeView.endStroke();
        if (longPressed) {
            longPressed = false;
            removeView.getLongPressLiveData().setValue(false);
        }
    }
}
