/*
 * Restore tool for the doodle view: it selects the restore pen and keeps the inherited one-finger
 * stroke with two-finger pan and zoom.
 */
package com.sysalor.editor.view.doodle.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodlePen;
import com.sysalor.editor.view.doodle.DoodleView;

/** Paints the source picture back into the cut-out along the finger. */
public class DoodleOnRestoreTouchGestureListener extends DoodleOnTouchGestureListener {

    public DoodleOnRestoreTouchGestureListener(DoodleView doodleView, DoodleOnRefineTouchGestureListener.ISelectionListener selectionListener) {
        super(doodleView, selectionListener);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The pen is set before super.onDown so the new stroke starts with the restore pen.
        if (doodleView != null) doodleView.setPen(DoodlePen.RESTORE);
        return super.onDown(e);
    }
}
