package com.sysalor.editor.view.doodle.gesture;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodleView;

/**
 * Smart eraser: while the finger moves, smartErase works on the live cut-out around each point
 * (srcErase is the snapshot from beforeSmartErase, maskErase the cut-out it changes); on lift
 * afterSmartErase records the result.
 */
public abstract class DoodleOnSmartEraserTouchGestureListener extends DoodleOnMoveTouchGestureListener {

    private final DoodleView doodleView;
    private Bitmap snapshot;
    private boolean erasing = false;

    public DoodleOnSmartEraserTouchGestureListener(DoodleView doodleView) {
        super(doodleView);
        this.doodleView = doodleView;
    }

    /** A snapshot of the cut-out taken when the finger goes down. */
    public abstract Bitmap beforeSmartErase();

    public abstract void smartErase(Bitmap srcErase, Bitmap maskErase, float startX, float startY);

    public abstract void afterSmartErase();

    private void eraseAt(MotionEvent e) {
        smartErase(snapshot, doodleView.getDoodleBitmap(), doodleView.toX(e.getX()), doodleView.toY(e.getY()));
        doodleView.refresh();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (doodleView == null || e == null) return false;
        snapshot = beforeSmartErase();
        erasing = true;
        eraseAt(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!erasing || doodleView == null || e2 == null || e2.getPointerCount() > 1) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        eraseAt(e2);
        return true;
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        super.onUpOrCancel(e);
        if (erasing) {
            erasing = false;
            afterSmartErase();
        }
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }
}
