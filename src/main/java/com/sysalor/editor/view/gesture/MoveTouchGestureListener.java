/*
 * Pans a zoomable bitmap view with one-finger drags and zooms it with pinches. A drag shifts the
 * bitmap translation by the scroll distance. During a pinch the translation follows the movement
 * of the pinch focus, and the scale is multiplied by the detector's factor. The last focus is
 * cleared at each pinch start.
 */
package com.sysalor.editor.view.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.ZoomableBitmapView;

/** Pan and zoom of a zoomable bitmap view (doodle, remove): drags move the picture, pinches zoom it about their focus. */
public class MoveTouchGestureListener extends TouchGestureDetector.OnTouchGestureListener {

    private final ZoomableBitmapView view;
    private Float lastFocusX;
    private Float lastFocusY;

    public MoveTouchGestureListener(ZoomableBitmapView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (view == null) return false;
        // The scroll distance is the previous position minus the current one, so subtracting it
        // moves the picture with the finger: a drag from x=100 to x=130 gives distanceX=-30 and
        // adds 30.
        view.setBitmapTranslation(view.getBitmapTranslationX() - distanceX,
                view.getBitmapTranslationY() - distanceY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetectorApi detector) {
        // Clearing the focus makes the first onScale only zoom, with no pan jump from a focus left
        // over from an earlier pinch.
        lastFocusX = null;
        lastFocusY = null;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetectorApi detector) {
        if (view == null) return false;
        float fx = detector.getFocusX();
        float fy = detector.getFocusY();
        if (lastFocusX != null && lastFocusY != null) {
            view.setBitmapTranslation(view.getBitmapTranslationX() + fx - lastFocusX,
                    view.getBitmapTranslationY() + fy - lastFocusY);
        }
        // The factor is the current span over the last span, so spans 160 then 200 turn a scale of
        // 2 into 2.5.
        view.zoomTo(view.getScale() * detector.getScaleFactor(), view.toX(fx), view.toY(fy + view.getTouchOffset()));
        lastFocusX = fx;
        lastFocusY = fy;
        return true;
    }
}
