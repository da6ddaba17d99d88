/*
 * Erase tool for the doodle view: it picks the eraser pen and otherwise keeps the inherited
 * one-finger stroke with two-finger pan and zoom.
 */
package com.sysalor.editor.view.doodle.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodlePen;
import com.sysalor.editor.view.doodle.DoodleView;

/** Erases from the cut-out along the finger. */
public class DoodleOnEraserTouchGestureListener extends DoodleOnTouchGestureListener {

    public DoodleOnEraserTouchGestureListener(DoodleView doodleView, DoodleOnRefineTouchGestureListener.ISelectionListener selectionListener) {
        super(doodleView, selectionListener);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The pen is set before super.onDown starts the stroke, so the stroke begins with the
        // eraser.
        if (doodleView != null) doodleView.setPen(DoodlePen.ERASER);
        return super.onDown(e);
    }
}
