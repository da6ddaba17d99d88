/*
 * Turns one-finger touches into a stroke on the doodle view in bitmap coordinates. Down starts the
 * stroke, each one-finger scroll extends it, and up or cancel ends it and passes its path to the
 * selection listener. A pinch ends the stroke early and marks it cancelled. Later moves and the
 * lift then leave it alone until the next down clears the mark. The view's scrolling flag is
 * raised for the length of a scroll.
 */
package com.sysalor.editor.view.doodle.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodleView;
import com.sysalor.editor.view.gesture.MoveTouchGestureListener;
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi;

/**
 * Default doodle gestures: one finger draws with the view's current pen, two fingers pan and
 * zoom. The selection listener hears about each finished stroke.
 */
public class DoodleOnTouchGestureListener extends MoveTouchGestureListener {

    protected final DoodleView doodleView;
    protected final DoodleOnRefineTouchGestureListener.ISelectionListener selectionListener;
    /**
     * Set by onScaleBegin and cleared by onDown; subclasses read it to skip work for cancelled
     * strokes.
     */
    protected boolean strokeCancelled;

    public DoodleOnTouchGestureListener(DoodleView doodleView, DoodleOnRefineTouchGestureListener.ISelectionListener selectionListener) {
        super(doodleView);
        this.doodleView = doodleView;
        this.selectionListener = selectionListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (doodleView == null || e == null) return false;
        strokeCancelled = false;
        doodleView.startStroke(doodleView.toX(e.getX()), doodleView.toY(e.getY()));
        return true;
    }

    @Override
    public void onScrollBegin(MotionEvent e) {
        if (doodleView != null) doodleView.setScrolling(true);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Moves with more than one finger are left to the pinch handling, and nothing is added
        // after a cancel.
        if (doodleView == null || e2 == null || e2.getPointerCount() > 1 || strokeCancelled) return false;
        doodleView.moveStroke(doodleView.toX(e2.getX()), doodleView.toY(e2.getY()));
        return true;
    }

    @Override
    public void onScrollEnd(MotionEvent e) {
        if (doodleView != null) doodleView.setScrolling(false);
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        if (doodleView == null) return;
        // The scrolling flag is cleared even for a cancelled stroke, before the early return.
        doodleView.setScrolling(false);
        if (strokeCancelled) return;
        doodleView.endStroke();
        if (selectionListener != null) {
            selectionListener.onSelected(doodleView.getStrokePath());
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetectorApi detector) {
        super.onScaleBegin(detector);
        // A second finger cancels the stroke the first one started.
        if (doodleView != null) doodleView.endStroke();
        strokeCancelled = true;
        return true;
    }
}
