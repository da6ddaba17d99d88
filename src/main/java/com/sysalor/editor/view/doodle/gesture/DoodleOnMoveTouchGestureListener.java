/*
 * Navigation-only listener for the doodle view: drags and pinches keep the parent's handling and
 * also raise the view's scrolling flag, which is lowered again when the fingers lift or the
 * gesture is cancelled.
 */
package com.sysalor.editor.view.doodle.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodleView;
import com.sysalor.editor.view.gesture.MoveTouchGestureListener;
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi;

/** Pan and zoom only: drags move the picture, pinches zoom it; the view knows it is scrolling until the fingers lift. */
public class DoodleOnMoveTouchGestureListener extends MoveTouchGestureListener {

    private final DoodleView doodleView;

    public DoodleOnMoveTouchGestureListener(DoodleView doodleView) {
        super(doodleView);
        this.doodleView = doodleView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (doodleView != null) doodleView.setScrolling(true);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onScale(ScaleGestureDetectorApi detector) {
        if (doodleView != null) doodleView.setScrolling(true);
        return super.onScale(detector);
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        // This override only clears the flag and does not call the parent's onUpOrCancel.
        if (doodleView != null) doodleView.setScrolling(false);
    }
}
